/*
 * A credit card list loaded from the CreditCard content provider through a CursorLoader. It is
 * used both as a checkout wizard page (when hasData is true) and as a standalone screen. Selecting
 * a card writes the card id and the card object into the ChooseCreditCardPage and drops any cart
 * held by the order summary page. A contextual action mode deletes cards from the adapter and
 * fires one remove request per card. The list navigation spinner picks a sort order and restarts
 * the loader with it. Load results switch between the empty view and the list, then reapply the
 * page's stored card.
 */
package com.ls.dailysteals.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import co.juliansuarez.libwizardpager.wizard.model.AbstractWizardModel;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.ls.dailysteals.R;
import com.ls.dailysteals.core.manager.wizard.WizardCallbacks;
import com.ls.dailysteals.core.manager.wizard.WizardKeys;
import com.ls.dailysteals.core.manager.wizard.checkout.ChooseCreditCardPage;
import com.ls.dailysteals.core.manager.wizard.checkout.OrderReviewSummaryPage;
import com.ls.dailysteals.core.rest.resource.card.CreditCard;
import com.ls.dailysteals.ui.activity.AddCreditCardActivity;
import com.ls.dailysteals.ui.adapter.CreditCardAdapter;
import com.ls.dailysteals.ui.adapter.SelectedChoiceAdapter;
import com.ls.dailysteals.ui.menu.DrawerMenu;

import java.util.ArrayList;
import java.util.List;

public class ChooseCreditCardFragment extends WizardListFragment implements DrawerMenu.MenuItemProvider {

    /**
     * A boolean extra sent to AddCreditCardActivity when this screen is not part of the wizard.
     */
    public static final String FROM_MAIN_MENU = "from.main.menu";
    private WizardCallbacks wizardCallbacks;
    /**
     * Taken from the host in onAttach only when the host implements WizardCallbacks. It is used to
     * find the order summary page by key.
     */
    private AbstractWizardModel wizard;

    @Override
    protected int getContentView() {
        return R.layout.fragment_choose_credit_card;
    }

    @Override
    protected View getRootView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    @Override
    protected void readArgs(Bundle args, Bundle savedInstanceState) {
        super.readArgs(args, savedInstanceState);
        // Reset after the base class reads the arguments, so no row counts as chosen until a
        // selection or a restore sets it. fillData's position >= 0 check relies on this.
        position = -1;
    }

    @Override
    protected SelectedChoiceAdapter createAdapter() {
        return new CreditCardAdapter(getActivity(), R.layout.list_item_credit_card, new int[]{R.id.type, R.id.date});
    }

    @Override
    protected boolean isSelectable() {
        return true;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        
        // Single-choice checking is enabled only in wizard mode.
        if (hasData()) {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }

        getView().findViewById(R.id.add_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addCreditCard();
            }
        });
    }

    /**
     * An empty list hides the content and shows the empty container. Otherwise the empty container
     * is hidden and the selection is reapplied.
     */
    private void initView(boolean isEmpty) {
        if (isEmpty) {
            onNoCards();
        } else {
            onCardExists();
        }
    }

    @Override
    protected void fillData() {
        // The selected id is written only when rows exist and a position has been chosen. notify
        // is passed as false.
        if (getAdapter().getCountActual() != 0 && position >= 0) {
            String id = (String) getAdapter().getItem(position);
            getData().setCreditCard(id, false);
        }
    }

    @Override
    protected void restoreData() {
        setCardInternal(false);
    }

    /**
     * Finds the page's stored card id among the adapter rows. If the id is found, that row is
     * checked, and with setData it is also pushed to the page. If the id is missing or empty and
     * rows exist, showDetails(0) selects the first row. Example: a stored id B with rows A, B, C
     * gives position 1. A stored id Z gives showDetails(0), which selects A.
     */
    private void setCardInternal(boolean setData) {
        CreditCardAdapter adapter = getAdapter();
        if (adapter != null) {
            // This local shadows the field; setPosition below updates the field.
            int position = -1;
            String cardId = getData().getCreditCard();
            int size = adapter.getCountActual();
            if (!TextUtils.isEmpty(cardId)) {

                for (int i = 0; i < size; i++) {
                    String id = (String) adapter.getItem(i);
                    if (cardId.equals(id)) {
                        position = i;
                        break;
                    }
                }

                if (position != -1) {
                    this.setPosition(position);
                    listView.setItemChecked(position, true);
                    // With setData false the row is only checked, and the page is neither
                    // rewritten nor notified.
                    if (setData) {
                        setCreditCardData(position);
                        getData().notifyDataChanged();
                    }
                } else if (size > 0) {
                    showDetails(0);
                }

            } else if (size > 0) {
                showDetails(0);
            }
        }
    }

    @Override
    protected ChooseCreditCardPage getData() {
        return (ChooseCreditCardPage) super.getData();
    }

    private void onNoCards() {
        getContent().setVisibility(View.INVISIBLE);
        showNoCardsView();
    }

    private void onCardExists() {
        hideNoCardsView();

        if (hasData()) {
            OrderReviewSummaryPage summaryPage = (OrderReviewSummaryPage) wizard.findByKey(WizardKeys.ORDER_SUMMARY);
            // True when a summary page exists and already has a cart. In that case only the row is
            // checked, because writing the card data would clear that cart through
            // removeCartIdIfExist.
            if (!(summaryPage == null || !summaryPage.hasCart())) {
                setCardInternal(false);
            } else {
                setCardInternal(true);
            }
        }

        // The content is shown only after the empty view and the selection have been settled.
        getContent().setVisibility(View.VISIBLE);
    }

    private void showNoCardsView() {
        getActivity().getLayoutInflater();
        getView().findViewById(R.id.empty_container).setVisibility(View.VISIBLE);
    }

    private void hideNoCardsView() {
        getView().findViewById(R.id.empty_container).setVisibility(View.GONE);
    }

    private ViewGroup getContainer() {
        return (ViewGroup) getView().findViewById(R.id.container);
    }

    private View getContent() {
        return getView().findViewById(R.id.content);
    }

    private void addCreditCard() {
        Intent intent = new Intent(getActivity(), AddCreditCardActivity.class);
        if (!hasData()) {
            intent.putExtra(FROM_MAIN_MENU, true);
        }
        // Request code 0; onActivityResult acts on the result code only.
        startActivityForResult(intent, 0);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof WizardCallbacks) {
            wizardCallbacks = (WizardCallbacks) activity;
            wizard = wizardCallbacks.onGetModel();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        wizardCallbacks = null;
    }

    @Override
    public void showDetails(int position) {
        // Ignored outside the wizard and while the action mode is open.
        if (hasData() && !isActionModeActive()) {
            setCreditCardData(position);
            listView.setItemChecked(position, true);
            getData().notifyDataChanged();
        }
    }

    private void setCreditCardData(int position) {
        CreditCardAdapter adapter = getAdapter();
        ChooseCreditCardPage data = getData();
        // Adapter items are card id strings, while getCreditCard returns the card object stored
        // alongside the id.
        data.setCreditCard((String) adapter.getItem(position));
        data.setCreditCardSecured(adapter.getCreditCard(position));
        // Whenever the chosen card changes, any cart id and cart already on the summary page are
        // dropped.
        removeCartIdIfExist();
    }

    private void removeCartIdIfExist() {
        // Callers reach this only after a hasData() check.
        OrderReviewSummaryPage summaryPage = (OrderReviewSummaryPage) wizard.findByKey(WizardKeys.ORDER_SUMMARY);
        if (summaryPage != null) {
            summaryPage.setCartId(null);
            summaryPage.setCart(null);
        }
    }

    @Override
    public String getDetailsItemId() {
        return null;
    }

    @Override
    protected DetailsFragment getDetailsFragment(int position) {
        return null;
    }

    @Override
    protected Class getDetailsActivity() {
        return null;
    }

    @Override
    protected ResourceLoaderBase getResourceLoader() {
        return new ResourceLoader();
    }

    @Override
    protected CreditCardAdapter getAdapter() {
        return (CreditCardAdapter) super.getAdapter();
    }

    @Override
    protected RestfulRequest getBaseResourceRequest() {
        // The base class runs this request. Event type 6 is also used by the remove requests
        // below.
        return new RestfulRequest() {
            @Override
            public long doRequest() {
                return serviceHelper.getCreditCards();
            }

            @Override
            public int eventType() {
                return 6;
            }

            @Override
            protected String getLabel() {
                return "Loading cards...";
            }
        };
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The new-content item is added only while the drawer menu is closed. The base menu is
        // added only outside the wizard.
        if (getBaseActivity().getMenu().isClosed()) {
            inflater.inflate(R.menu.new_content, menu);
        }
        if (!hasData()) {
            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_new_content:
                addCreditCard();
                break;
        }

        // The base handler still runs after the add action.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // For example, two selected cards show the title 2 selected. A count of zero leaves the
        // title unchanged.
        int count = getAdapter().getCountSelected();
        if (count > 0) {
            mode.setTitle(count + " selected");
        }
        return true;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        menu.add(0, R.id.menu_action_delete, 0, "Delete")
                .setIcon(android.R.drawable.ic_menu_delete).
                setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, R.id.menu_action_delete_all, 0, "Delete All")
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        // Single-choice checking is off while the action mode is open. In wizard mode
        // onDestroyActionMode turns it back on and reapplies the page's card.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        super.onDestroyActionMode(mode);
        if (hasData()) {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            setCardInternal(true);
        }
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_action_delete: {
                // The number of remaining rows decides whether to switch to the empty view.
                int remaining = removeItem();
                initView(remaining == 0);
                break;
            }
            case R.id.menu_action_delete_all: {
                int remaining = removeItemAll();
                initView(remaining == 0);
                break;
            }
        }

        // Finishing the mode after either action leads to onDestroyActionMode, which restores
        // single choice.
        mode.finish();
        return true;
    }

    private int removeItem() {
        // Returns the removed ids, which the loop in removeCards casts to String.
        List<Object> removed = getAdapter().removeSelected();
        removeCards(removed);
        return getAdapter().getCountActual();
    }

    private int removeItemAll() {
        List<Object> removed = getAdapter().removeAll();
        removeCards(removed);
        return getAdapter().getCountActual();
    }

    /**
     * For each removed id, the local selection is cleaned up first and then a separate REST
     * request is fired, so N ids give N requests. The page is notified once at the end.
     */
    private void removeCards(List<Object> cards) {
        for (int i = 0, count = cards.size(); i < count; i++) {
            // Declared final so the anonymous request can capture it.
            final String id = (String) cards.get(i);
            removeCardInternal(id);
            fireRequest(new RestfulRequest() {
                @Override
                public long doRequest() {
                    return serviceHelper.removeCreditCard(id);
                }

                @Override
                protected String getLabel() {
                    return "Removing credit card...";
                }

                @Override
                public int eventType() {
                    return 6;
                }
            });
        }
        if (hasData()) {
            getData().notifyDataChanged();
        }
    }

    /**
     * Runs after the adapter has already dropped the rows, so the count and the checked position
     * refer to the remaining list. The page's card is cleared when no rows remain. It is also
     * cleared in the wizard when the removed id matches the checked row; that row is unchecked and
     * the position is reset to 0.
     */
    private void removeCardInternal(String cardId) {
        boolean noCreditCards = false;

        if (getAdapter().getCountActual() == 0) {
            noCreditCards = true;
        } else {
            int checkedPosition = listView.getCheckedItemPosition();
            String checkedId = null;
            if (checkedPosition != ListView.INVALID_POSITION) {
                checkedId = (String) getAdapter().getItem(checkedPosition);
            }
            if (!TextUtils.isEmpty(checkedId) && cardId.equals(checkedId)) {
                listView.setItemChecked(checkedPosition, false);
                setPosition(0);
                if (hasData()) {
                    noCreditCards = true;
                }
            }
        }

        if (noCreditCards && hasData()) {
            getData().setCreditCard(null);
        }
    }

    @Override
    protected int getTitle() {
        return R.string.credit_cards;
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // The navigation item id is the string resource id supplied by SortAdapter.getItemId.
        sort((int) itemId);
        return true;
    }

    private void sort(int itemId) {
        Bundle args = new Bundle();
        args.putInt("sort.order", itemId);
        // Restarting with new args makes onCreateLoader build a cursor with the chosen order under
        // the same loader id.
        getLoaderManager().restartLoader(RESOURCE_LOADER_ID, args, this);
    }

    private List<Integer> getSortOrder() {
        List<Integer> list = new ArrayList<Integer>();
        list.add(R.string.sort_type);
        list.add(R.string.sort_added);
        return list;
    }

    /**
     * An unknown id returns null, which passes no sort order to the provider.
     */
    private String getSortOrder(int id) {
        String sortOrder = null;
        switch (id) {
            case R.string.sort_type:
                sortOrder = "type ASC";
                break;
            case R.string.sort_added:
                sortOrder = "_id DESC";
                break;
        }
        return sortOrder;
    }

    @Override
    protected void onAttachNavigationMode(ActionBar bar, int mode) {
        switch (mode) {
            case ActionBar.NAVIGATION_MODE_LIST:
                // The adapter and callbacks are set only when switching into list mode, not again
                // while already in it.
                if (bar.getNavigationMode() != ActionBar.NAVIGATION_MODE_LIST) {
                    SortAdapter sortAdapter = new SortAdapter(getSortOrder());
                    bar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
                    bar.setListNavigationCallbacks(sortAdapter, this);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only AddCreditCardActivity.RESULT_CODE is handled. Its intent carries the new card id
        // under "id", and in the wizard that id becomes the page's card and any cart is dropped.
        if (resultCode == AddCreditCardActivity.RESULT_CODE) {
            String id = data.getStringExtra("id");
            if (hasData()) {
                ChooseCreditCardPage chooseCreditCardPage =
                        (ChooseCreditCardPage) pageCallbacks.onGetPage(WizardKeys.CARDS);
                chooseCreditCardPage.setCreditCard(id);
                removeCartIdIfExist();
                chooseCreditCardPage.notifyDataChanged();
            }
        }
    }

    @Override
    public int getMenuId() {
        return R.string.credit_cards;
    }

    private class SortAdapter extends BaseAdapter {

        private List<Integer> list;
        private LayoutInflater inflater;

        SortAdapter(List<Integer> list) {
            this.list = list;
            inflater = LayoutInflater.from(getActivity());
        }

        public int getCount() {
            return list.size();
        }

        public Integer getItem(int position) {
            return list.get(position);
        }

        /**
         * The item id is the string resource id itself, which onNavigationItemSelected passes to
         * sort.
         */
        public long getItemId(int position) {
            return list.get(position);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            String item = inflater.getContext().getString(getItem(position));

            TitleHolder holder;

            // Reuses a recycled row and its holder, so findViewById runs only when a new row is
            // inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_spinner_view, null);
                holder = new TitleHolder();
                holder.title = (TextView) convertView.findViewById(R.id.textSpinner);
                convertView.setTag(holder);
            } else {
                holder = (TitleHolder) convertView.getTag();
            }
            holder.title.setText(item);

            return convertView;
        }

        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getView(position, convertView, parent);
        }

        class TitleHolder {
            TextView title;
        }
    }

    private class ResourceLoader extends ResourceLoaderBase {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // With no args, as on the first load, the list sorts by type ascending.
            String sortOrder = getSortOrder(args != null ? args.getInt("sort.order") : R.string.sort_type);
            return new CursorLoader(getActivity(), CreditCard.CONTENT_URI, null, null, null, sortOrder);
        }

        @Override
        public boolean onLoadFinishedImpl(Loader<Cursor> cursorLoader, Cursor cursor) {
            boolean result = true;
            // If the fragment is detached or the cursor is null, the views are left alone and true
            // is returned.
            if (getActivity() != null && cursor != null) {
                boolean isEmpty = cursor.getCount() == 0;
                // Every cursor is handed to the adapter, so an empty one also replaces the rows
                // that the loader has just closed; it then switches to the empty view.
                getAdapter().changeCursor(cursor);
                initView(isEmpty);
                // true only when the cursor has rows.
                result = cursor.getCount() > 0;
            }
            return result;
        }

        @Override
        public void onLoaderReset(Loader<Cursor> cursorLoader) {

        }
    }
}
