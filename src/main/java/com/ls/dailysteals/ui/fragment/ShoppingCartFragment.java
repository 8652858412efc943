/*
 * Shows the shopping cart as a list loaded from ShoppingCartItem.CONTENT_URI through a
 * CursorLoader, switching between a filled layout with totals and a checkout button and an
 * inflated empty-cart view. ResourceLoader hands each non-empty cursor to the ShoppingCartAdapter,
 * then initView picks the empty or full layout. Two observers on the adapter redraw the totals
 * and, on a quantity change, restart the loader sorted by quantity. The action-bar list navigation
 * passes a sort string resource id in the loader arguments, which getSortOrder(int) maps to an
 * ORDER BY clause. Observers are registered in initViews and detached in onDestroyView.
 */
package com.ls.dailysteals.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ls.dailysteals.R;
import com.ls.dailysteals.core.manager.wizard.checkout.ValidateAuthData;
import com.ls.dailysteals.core.rest.resource.cart.ShoppingCartItem;
import com.ls.dailysteals.core.rest.resource.orders.OrderType;
import com.ls.dailysteals.ui.activity.CheckoutActivity;
import com.ls.dailysteals.ui.activity.HomeActivity;
import com.ls.dailysteals.ui.activity.ShoppingCartItemDetailsActivity;
import com.ls.dailysteals.ui.adapter.SelectedChoiceAdapter;
import com.ls.dailysteals.ui.adapter.ShoppingCartAdapter;
import com.ls.dailysteals.ui.menu.DrawerMenu;
import com.ls.dailysteals.ui.menu.MenuFilter;
import com.ls.dailysteals.util.ga.GAUtils;

import java.util.ArrayList;
import java.util.List;

public class ShoppingCartFragment extends ListDetailsFragment
        implements DrawerMenu.MenuItemProvider {

    /**
     * Kept in fields so unregisterObservers can detach the same instances; both stay null until
     * initViews runs, which is why unregisterObservers checks them.
     */
    private TotalObserver totalObserver;
    private QuantityChangedObserver quantityObserver;

    /**
     * Request code for the checkout activity; onActivityResult ignores results that carry any
     * other request code.
     */
    private static final int REQUEST_CODE = 0x303;

    /**
     * Result codes that, when returned for REQUEST_CODE, send the user on to the shop or to the
     * open orders list.
     */
    public static final int RESPONSE_CODE_GO_SHOPPING = 0x304;
    public static final int RESPONSE_CODE_OPEN_ORDERS = 0x305;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shopping_cart, container, false);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Runs the auth-data check each time the fragment attaches, before any view is created.
        ValidateAuthData.validateAuthData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, including a plain cancel, leaves the cart screen as it is.
        if (requestCode == REQUEST_CODE) {
            switch (resultCode) {
                case RESPONSE_CODE_GO_SHOPPING: {
                    goShopping();
                    break;
                }
                case RESPONSE_CODE_OPEN_ORDERS: {
                    viewOpenOrders();
                    break;
                }
            }
        }
    }


    private void viewOpenOrders() {
        // Inside HomeActivity the orders fragment replaces the main fragment in place; from any
        // other activity it navigates up to HomeActivity, passing the fragment class name under
        // "MAIN" and the OPEN type under "type".
        if (getBaseActivity() instanceof HomeActivity) {
            Bundle args = new Bundle();
            args.putString("type", OrderType.OPEN.name());
            getBaseActivity().setMainFragment(OrdersFragment.class, args, false);
        } else {
            Intent intent = new Intent(getBaseActivity(), HomeActivity.class);
            intent.putExtra("type", OrderType.OPEN.name());
            intent.putExtra("MAIN", OrdersFragment.class.getName());
            NavUtils.navigateUpTo(getBaseActivity(), intent);
        }

    }

    /**
     * Same two routes as viewOpenOrders, but for StealsHeistFragment and with no extra arguments.
     */
    private void goShopping() {
        if (getBaseActivity() instanceof HomeActivity) {
            getBaseActivity().setMainFragment(StealsHeistFragment.class, null, false);
        } else {
            Intent intent = new Intent(getBaseActivity(), HomeActivity.class);
            intent.putExtra("MAIN", StealsHeistFragment.class.getName());
            NavUtils.navigateUpTo(getBaseActivity(), intent);
        }
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        ShoppingCartAdapter adapter = getAdapter();
        // The adapter comes from the base class through createAdapter; the observers registered
        // here are removed again in onDestroyView.
        registerObservers(adapter);
        listView.setAdapter(adapter);
        listView.setDivider(null);
        // Pull-to-refresh is off; the list is reloaded only by restarting the loader in sort.
        uiEngine.setRefreshable(false);
        GAUtils.pushScreen("Shopping Cart");
    }

    @Override
    protected SelectedChoiceAdapter createAdapter() {
        // The id array names the row views for title, price and thumbnail, in that order.
        return new ShoppingCartAdapter(getActivity(), R.layout.list_item_shopping_cart,
                new int[]{R.id.title, R.id.price, R.id.thumb});
    }

    @Override
    protected boolean isSelectable() {
        return true;
    }


    @Override
    public void onButtonClicked(Bundle bundle, int flag) {
        // Only the positive dialog button is handled; a missing "position" or "new.quantity" key
        // reads as 0.
        switch (flag) {
            // a new quantity was picked for a cart item
            case BaseDialogFragment.POSITIVE_FLAG: {
                int quantity = bundle.getInt("new.quantity");
                int position = bundle.getInt("position");
                ShoppingCartAdapter adapter = getAdapter();
                adapter.changeQuantity(position, quantity);
                break;
            }
        }

    }

    private void registerObservers(BaseAdapter adapter) {
        totalObserver = new TotalObserver();
        quantityObserver = new QuantityChangedObserver();
        adapter.registerDataSetObserver(totalObserver);
        adapter.registerDataSetObserver(quantityObserver);
    }

    private void unregisterObservers() {
        // Assumes the adapter exists, which holds once initViews has run.
        ShoppingCartAdapter adapter = getAdapter();
        if (totalObserver != null) {
            adapter.unregisterDataSetObserver(totalObserver);
        }
        if (quantityObserver != null) {
            adapter.unregisterDataSetObserver(quantityObserver);
        }
    }

    /**
     * Called after each load and after each delete, so the layout follows the current item count.
     */
    private void initView(boolean emptyCart) {
        if (emptyCart) {
            onCartEmpty();
        } else {
            onCartFull();
        }
    }

    @Override
    protected ShoppingCartAdapter getAdapter() {
        return (ShoppingCartAdapter) super.getAdapter();
    }

    private void onCartEmpty() {
        // INVISIBLE rather than GONE keeps the content's space in the layout while the empty view
        // is shown; standard navigation mode hides the sort list.
        getView().findViewById(R.id.content).setVisibility(View.INVISIBLE);
        setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        // Any empty view already shown is removed first, so several calls in a row still leave a
        // single copy for removeEmptyCartView to remove.
        removeEmptyCartView();
        addEmptyCartView();
    }

    private void onCartFull() {
        // The checkout listener and totals are set again on every call, so a repeated load or
        // delete leaves them current.
        removeEmptyCartView();
        getView().findViewById(R.id.content).setVisibility(View.VISIBLE);
        setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

        getView().findViewById(R.id.secureCheckout).setOnClickListener(new OnCheckoutClickListener());
        initTotal();
    }


    /**
     * Builds the summary from the adapter, e.g. 1 item gives "Total 1 Item", 3 give "Total 3
     * Items", and a price of 12.5 gives "Total: $12.50".
     */
    private void initTotal() {
        ShoppingCartAdapter adapter = getAdapter();
        int countActual = adapter.getCountActual();
        setText(R.id.totalItems,
                "Total " + countActual + (countActual > 1 ? " Items" : " Item"));
        setText(R.id.totalPrice, "Total: $" + String.format("%.2f", adapter.getTotalPrice()));
    }

    /**
     * Inflates a new empty-cart view on each call and appends it to the container; its shop-now
     * button leads to goShopping.
     */
    private void addEmptyCartView() {
        View emptyView = getActivity().getLayoutInflater().inflate(R.layout.item_empty_shopping_cart, null);
        emptyView.findViewById(R.id.shopNow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goShopping();
            }
        });
        getContainer().addView(emptyView);
    }

    /**
     * Removes only the first view found with id empty_container, which is why onCartEmpty removes
     * before adding.
     */
    private void removeEmptyCartView() {
        View emptyContainer = getView().findViewById(R.id.empty_container);
        getContainer().removeView(emptyContainer);
    }

    private ViewGroup getContainer() {
        return (ViewGroup) getView().findViewById(R.id.container);
    }

    @Override
    protected MenuFilter getMenuFilter() {
        MenuFilter menuFilter = new MenuFilter();
        menuFilter.addTarget(R.menu.shopping_cart, MenuFilter.REMOVE);
        return menuFilter;
    }

    /**
     * Adds the adapter's options to the intent for the details activity under "option".
     */
    protected void defineDetailsArgs(int position, Intent args) {
        super.defineDetailsArgs(position, args);
        args.putExtra("option", getAdapter().getOptions());
    }

    @Override
    public String getDetailsItemId() {
        ShoppingCartAdapter adapter = getAdapter();

        StringBuilder sb = new StringBuilder();
        int size = adapter.getCount();
        for (int i = 0; i < size; i++) {
            sb.append(adapter.getItem(i));
            if (i < (size - 1)) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    @Override
    protected DetailsFragment getDetailsFragment(int position) {
        // Only the position is filled in; the deal id and option are passed as empty strings.
        return ShoppingCartItemDetailsFragment.newInstance("", "", position);
    }

    @Override
    protected Class getDetailsActivity() {
        return ShoppingCartItemDetailsActivity.class;
    }


    @Override
    protected RestfulFragment.ResourceLoaderBase getResourceLoader() {
        return new ResourceLoader();
    }

    private class ResourceLoader extends RestfulFragment.ResourceLoaderBase {

        @Override
        public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
            // With no arguments, as on the first load, the list is sorted by price; arguments
            // without "sort.order" read 0, which maps to a null sort and leaves the order to the
            // provider.
            String sort = getSortOrder(args != null ? args.getInt("sort.order") : R.string.sort_price);
            return new CursorLoader(getActivity(), ShoppingCartItem.CONTENT_URI, null, null, null, sort);
        }

        @Override
        public boolean onLoadFinishedImpl(Loader<Cursor> loader, Cursor data) {
            // Returns early without touching views when the fragment is detached or no cursor
            // arrived.
            if (getActivity() == null || data == null) return true;
            boolean emptyCart = (data.getCount() == 0);
            // An empty cursor is not handed to the adapter, so the adapter keeps its previous
            // cursor while the empty view is shown.
            if (!emptyCart) {
                getAdapter().changeCursor(data);
            }

            initView(emptyCart);
            // A cursor count is never negative, so this returns true whenever it is reached.
            return data.getCount() >= 0;
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    }


    @Override
    public void onMenuSlide() {
        super.onMenuSlide();
        getBaseActivity().getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    @Override
    public void onMenuClosed() {
        super.onMenuClosed();
        ShoppingCartAdapter adapter = getAdapter();
        if (adapter != null) {
            int count = adapter.getCount();
            if (count > 0) {
                ActionBar supportActionBar = getBaseActivity().getSupportActionBar();
                supportActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            }
        }
    }

    /**
     * Only LIST mode is handled; returning when the bar is already in LIST mode keeps the existing
     * sort adapter and callbacks from being replaced. This fragment is the callback, so selections
     * reach onNavigationItemSelected.
     */
    protected void onAttachNavigationMode(ActionBar actionBar, int navigationMode) {
        switch (navigationMode) {
            case ActionBar.NAVIGATION_MODE_LIST: {
                if (actionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST) return;
                SortAdapter sortAdapter = new SortAdapter(getSortOrder());
                actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
                actionBar.setListNavigationCallbacks(sortAdapter, this);
            }
        }
    }

    /**
     * Order here is the order of the sort dropdown entries; each entry is a string resource id.
     */
    private List<Integer> getSortOrder() {
        List<Integer> list = new ArrayList<Integer>();
        list.add(R.string.sort_price);
        list.add(R.string.sort_name);
        list.add(R.string.sort_added);
        list.add(R.string.sort_quantity);
        return list;
    }

    @Override
    public boolean onNavigationItemSelected(int itemSelected, long itemId) {
        sort((int) itemId);
        return true;
    }

    private void sort(int stringId) {
        Bundle args = new Bundle();
        args.putInt("sort.order", stringId);

        // Restarting with new arguments drops the old query; the re-sorted cursor comes back
        // through onLoadFinishedImpl.
        getLoaderManager().restartLoader(RESOURCE_LOADER_ID, args, this);

    }

    private String getSortOrder(int sortOrderId) {
        // Maps a sort string id to an ORDER BY clause; "added" uses _id DESC so the highest _id
        // comes first, and an unknown id returns null.
        String sort = null;
        switch (sortOrderId) {
            case R.string.sort_price: {
                sort = "price ASC";
                break;
            }

            case R.string.sort_name: {
                sort = "title ASC";
                break;
            }
            case R.string.sort_added: {
                sort = "_id DESC";
                break;
            }
            case R.string.sort_quantity: {
                sort = "quantity ASC";
                break;
            }
        }
        return sort;
    }


    /**
     * Recomputes the item count and price text on every change the adapter reports.
     */
    private class TotalObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            super.onChanged();
            initTotal();
        }
    }

    /**
     * When the adapter notifies this observer, reloads the list sorted by quantity through sort.
     */
    private class QuantityChangedObserver extends ShoppingCartAdapter.QuantityObserver {
        @Override
        public void onChanged() {
            super.onChanged();
            sort(R.string.sort_quantity);
        }
    }

    /**
     * Backs the action-bar sort dropdown; each entry and its id is a string resource id. getView
     * draws the closed spinner with the dark layout and getDropDownView the popup rows, both
     * reusing convertView through a TitleHolder stored in its tag.
     */
    private class SortAdapter extends BaseAdapter {

        private List<Integer> list;
        private LayoutInflater inflater;


        SortAdapter(List<Integer> list) {
            this.list = list;
            inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Integer getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returning the resource id as the item id is what lets onNavigationItemSelected pass
            // it straight to sort.
            return list.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String sortValue = inflater.getContext().getString(getItem(position));
            TitleHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_spinner_view_dark, null);
                holder = new TitleHolder();
                holder.title = (TextView) convertView.findViewById(R.id.textSpinnerDark);
                convertView.setTag(holder);
            } else {
                holder = (TitleHolder) convertView.getTag();
            }
            holder.title.setText(sortValue);
            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            String sortValue = inflater.getContext().getString(getItem(position));
            TitleHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_spinner_view, null);
                holder = new TitleHolder();
                holder.title = (TextView) convertView.findViewById(R.id.textSpinner);
                convertView.setTag(holder);
            } else {
                holder = (TitleHolder) convertView.getTag();
            }
            holder.title.setText(sortValue);
            return convertView;
        }

        class TitleHolder {
            TextView title;
        }
    }

    private class OnCheckoutClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Sends the adapter's items under "order.info" and starts checkout for REQUEST_CODE,
            // so onActivityResult can route its result.
            Intent intent = new Intent(getActivity(), CheckoutActivity.class);
            intent.putExtra("order.info", getAdapter().getItems());
            startActivityForResult(intent, REQUEST_CODE);
            GAUtils.pushUiActionEvent("buttonPress", "Checkout");
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Delete acts on the selected rows, Delete All on the whole cart; both are handled in
        // onActionItemClicked.
        menu.add(Menu.NONE, R.id.menu_action_delete, Menu.NONE,
                "Delete")
                .setIcon(android.R.drawable.ic_menu_delete)
                .setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(Menu.NONE, R.id.menu_action_delete_all, Menu.NONE,
                "Delete All").
                setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        int countSelected = getAdapter().getCountSelected();
        // With nothing selected the title is left as it was.
        if (countSelected > 0) {
            mode.setTitle(countSelected + " selected");
        }

        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // After either delete, the remaining item count picks the empty or full layout; the action
        // mode is finished for every item id, handled or not.
        switch (item.getItemId()) {
            case R.id.menu_action_delete: {
                int count = removeItem();
                boolean isEmpty = count == 0;
                initView(isEmpty);
                GAUtils.pushUiActionEvent("buttonPress", "DeleteFromCart");
                break;
            }
            case R.id.menu_action_delete_all: {
                int count = removeItemAll();
                boolean emptyCart = count == 0;
                initView(emptyCart);
                GAUtils.pushUiActionEvent("buttonPress", "DeleteFromCart");
                break;
            }
        }
        mode.finish();
        return true;
    }

    private int removeItem() {
        ShoppingCartAdapter adapter = getAdapter();
        // Returns how many items the adapter reports after removing the selected ones.
        adapter.removeSelected();
        return adapter.getCountActual();
    }

    private int removeItemAll() {
        ShoppingCartAdapter adapter = getAdapter();
        adapter.removeAll();
        return adapter.getCountActual();
    }

    @Override
    public void onDestroyView() {
        // Detaches the observers registered in initViews before the base class tears the view
        // down.
        unregisterObservers();
        super.onDestroyView();
    }

    @Override
    protected int getTitle() {
        // The same string resource serves as the screen title and as the drawer menu id.
        return R.string.shopping_cart;
    }

    @Override
    public int getMenuId() {
        return R.string.shopping_cart;
    }

}
