/*
 * Abstract base for list screens that show an item's details either in a side pane of the same
 * activity or in a separate activity, and that can enter a multi-selection action mode. findViews
 * picks dual-pane layout when the activity has a visible details frame. initViews wires the
 * adapter and click listeners. While the action mode is active a tap toggles selection; otherwise
 * it opens details. Selected positions are kept in the host activity's intent and replayed after
 * each cursor load in onLoadFinished, together with the saved scroll row and any position returned
 * by the details activity.
 */
package com.ls.dailysteals.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ls.dailysteals.R;
import com.ls.dailysteals.ui.adapter.SelectedChoiceAdapter;
import com.ls.dailysteals.ui.menu.DrawerMenu;

public abstract class ListDetailsFragment extends DetailsFragment implements ActionMode.Callback, DrawerMenu.Observer {

    /**
     * Bundle key for visiblePosition, which is captured in onPause, written in onSaveInstanceState
     * and read back in onCreate.
     */
    private static final String FIRST_VISIBLE_POSITION = "first.visible.position";

    private ActionMode actionMode;
    private SelectedChoiceAdapter adapter;
    /**
     * First visible row. onLoadFinished scrolls back to it after every load.
     */
    private int visiblePosition;
    /**
     * Row requested by the details activity's result. -1 means none; select() consumes it once and
     * resets it to -1.
     */
    private int selectedPosition = -1;
    protected ListView listView;

    /**
     * True only when the host activity has a details frame that is currently VISIBLE; a GONE or
     * INVISIBLE frame gives single-pane behaviour.
     */
    protected boolean dualPane;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            visiblePosition = savedInstanceState.getInt(FIRST_VISIBLE_POSITION);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        visiblePosition = listView.getFirstVisiblePosition();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        uiEngine.addRefreshableView(listView, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Left null when no action mode is running, so the null written into the activity intent
        // wipes any earlier saved selection.
        Bundle args = null;
        boolean isActionModeActive = isActionModeActive();
        if (isActionModeActive) {
            args = new Bundle();
            int[] selectedPositions = adapter.getSelectedPositions();
            args.putIntArray("action.mode.selected.positions", selectedPositions);
            args.putBoolean("action.mode.state", isActionModeActive);
        }
        saveActionModeState(args);

        outState.putInt(FIRST_VISIBLE_POSITION, visiblePosition);
    }

    protected boolean isActionModeActive() {
        return actionMode != null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Ends the selection mode when the fragment is hidden, for example when it is paged away,
        // so its menu does not stay over another page.
        if (!isVisibleToUser && actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    protected void findViews(View rootView) {
        View list = rootView.findViewById(android.R.id.list);
        if (list == null) {
            throw new IllegalStateException("list view is missing");
        }
        listView = (ListView) list;
        View detailsFrame = null;
        // Any exception from the lookup, such as a missing activity, leaves detailsFrame null and
        // so selects single-pane mode.
        try {
            detailsFrame = getActivity().findViewById(R.id.details);
        } catch (Exception ignore) {
        }

        dualPane = detailsFrame != null && detailsFrame.getVisibility() == View.VISIBLE;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        uiEngine.setRefreshable(true);
        adapter = createAdapter();
        // Runs before setAdapter so subclasses can add footer views first, which older ListView
        // versions require.
        onCreateFooter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The tapped row is recorded first, so the position field follows the last tap in
                // both branches.
                setPosition(position);
                if (isSelectable() && actionMode != null) {
                    selectItemInMode(position);
                } else {
                    showDetails(position);
                }
            }
        });
        listView.setOnItemLongClickListener(new LongClickListener());

        // In dual pane the list highlights one checked row, and the details for the current
        // position are shown at once; showDetails ignores position -1.
        if (dualPane) {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            showDetails(position);
        }
    }

    //-----------------------FOOTER--------------------------------

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof DrawerMenu.Observable) {
            ((DrawerMenu.Observable) activity).registerObserver(this);
        }
    }

    @Override
    public void onDetach() {
        if (getActivity() instanceof DrawerMenu.Observable) {
            ((DrawerMenu.Observable) getActivity()).unregisterObserver(this);
        }
        super.onDetach();
    }

    protected void onCreateFooter() {
    }

    @Override
    public void onMenuClosed() {
        // Pairs with onMenuSlide and onDestroyActionMode: a selection kept while the drawer moved
        // brings the action mode back once the drawer closes.
        if (isVisible() && actionMode == null) {
            displayItemActions();
        }
    }

    @Override
    public void onMenuOpened() {
    }

    @Override
    public void onMenuSlide() {
        // Sliding the drawer ends the mode. Because the drawer menu is then not closed,
        // onDestroyActionMode keeps the selection.
        if (isVisible() && actionMode != null) {
            actionMode.finish();
        }
    }

    //-----------------------ACTION MODE--------------------------------

    private class LongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The returned true consumes the long press, so no ordinary click follows it.
            return showDetailsOnLongClick(position);
        }
    }

    protected boolean isSelectable() {
        return false;
    }

    protected void setPosition(int position) {
        if (this.position != position) {
            this.position = position;
        }
    }

    protected boolean showDetailsOnLongClick(int position) {
        // Non-selectable lists do nothing here but still report the long press as handled.
        if (isSelectable()) {
            // selectable lists toggle the item and show the action mode
            selectItem(position, false);
            displayItemActions();
        }
        return true;
    }

    private void saveActionModeState(Bundle args) {
        // Stored in the activity intent rather than outState, so readActionModeState can fetch it
        // after a later cursor load.
        getActivity().getIntent().putExtra("action.mode.bundle", args);
    }

    private Bundle readActionModeState() {
        return getActivity().getIntent().getBundleExtra("action.mode.bundle");
    }

    private void displayItemActions() {
        // Starts the mode on the first selected item and finishes it when the count drops to zero.
        // invalidate lets the mode menu refresh for the new count.
        int count = adapter.getCountSelected();
        if (count > 0) {
            if (actionMode == null) {
                actionMode = getBaseActivity().startActionMode(this);
            }
        } else {
            if (actionMode != null) {
                actionMode.finish();
            }
        }
        if (actionMode != null) {
            actionMode.invalidate();
        }
    }

    private void initActionMode(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            boolean isActionModeActive = savedInstanceState.getBoolean("action.mode.state", false);
            if (isActionModeActive) {
                int[] selectedPositions = savedInstanceState.getIntArray("action.mode.selected.positions");
                // Positions are replayed with multi-select toggles, then the action mode is shown
                // for them.
                selectItem(selectedPositions);
                displayItemActions();
            }
        }
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        actionMode.finish();
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        this.actionMode = null;
        // The selection is cleared only when the drawer menu is closed. If the mode ended because
        // the drawer opened, the rows stay selected so onMenuClosed can restart the mode.
        boolean menuIsClosed = getBaseActivity().getMenu().isClosed();
        if (menuIsClosed) {
            adapter.removeSelection();
            // The selection is over, so later loads no longer restore the saved one.
            saveActionModeState(null);
        }
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        actionMode.finish();
        return true;
    }

    //-----------------------DETAILS MODE--------------------------------

    public abstract String getDetailsItemId();

    protected abstract Class getDetailsActivity();

    protected abstract DetailsFragment getDetailsFragment(int position);

    protected abstract SelectedChoiceAdapter createAdapter();

    /**
     * Event type 1 means an explicit request to open details; in single pane only that type
     * launches the details activity.
     */
    public void showDetails(int position) {
        showDetails(position, 1);
    }

    protected void showDetails(int position, int eventType) {
        if (position == -1) {
            return;
        }
        if (dualPane) {
            listView.setItemChecked(position, true);
            DetailsFragment details = (DetailsFragment) getFragmentManager().findFragmentById(R.id.details);
            // The fragment is replaced only when the pane is empty or shows another index, so
            // tapping the row already shown does not reload it.
            if (details == null || details.getIndex() != position) {
                details = getDetailsFragment(position);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.details, details);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.commit();
            }
        } else if (eventType == 1) {
            Intent args = new Intent();
            args.setClass(getActivity(), getDetailsActivity());
            args.putExtra("id", getDetailsItemId());
            args.putExtra("position", position);
            defineDetailsArgs(position, args);
            // Request code 888 is matched in onActivityResult to read the position the details
            // screen asks to select.
            startActivityForResult(args, 888);
        }
    }

    protected void defineDetailsArgs(int position, Intent args) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 888 && data != null) {
            selectedPosition = data.getIntExtra("position.select", -1);
        }
    }

    protected int selectItem(int position) {
        // Single-mode toggle, so the new row replaces any earlier selection in the adapter.
        return selectItem(position, true);
    }

    protected void selectItem(int[] positions) {
        for (int position : positions) {
            selectItem(position, false);
        }
    }

    protected int selectItem(int position, boolean singleMode) {
        SelectedChoiceAdapter adapter = getAdapter();
        adapter.toggleSelection(position, singleMode);
        // The count after the toggle lets callers decide whether the action mode should continue.
        return adapter.getCountSelected();
    }

    private void selectItemInMode(int position) {
        if (actionMode != null) {
            int count = selectItem(position, false);
            // Unselecting the last row ends the mode and drops the reference at once.
            if (count == 0) {
                actionMode.finish();
                actionMode = null;
            } else {
                actionMode.invalidate();
            }
        }
    }

    protected SelectedChoiceAdapter getAdapter() {
        ListAdapter listAdapter = listView.getAdapter();
        // ListView wraps the adapter when header or footer views are present, so the real adapter
        // is unwrapped. The method returns null if that adapter is not a SelectedChoiceAdapter.
        if (listAdapter instanceof WrapperListAdapter) {
            listAdapter = ((WrapperListAdapter) listAdapter).getWrappedAdapter();
        }
        SelectedChoiceAdapter adapter = null;
        if (listAdapter instanceof SelectedChoiceAdapter) {
            adapter = (SelectedChoiceAdapter) listAdapter;
        }
        return adapter;
    }

    private void select() {
        if (selectedPosition != -1) {
            // The list only scrolls when the requested row differs from the current position; the
            // row is then selected in single mode.
            if (position != selectedPosition) {
                listView.setSelection(selectedPosition);
            }
            selectItem(selectedPosition);
            selectedPosition = -1;
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        // The list is hidden while refreshing; onLoadFinished makes it visible again.
        listView.setVisibility(View.INVISIBLE);
        super.onRefreshStarted(view);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        super.onLoadFinished(cursorLoader, cursor);
        // Loads that finish with no cursor or after detaching leave the list hidden and the saved
        // state untouched.
        if (cursor == null || getActivity() == null) {
            return;
        }
        select();
        listView.setVisibility(View.VISIBLE);
        initActionMode(readActionModeState());
        // This runs last, so the list ends at the saved first visible row even after select() has
        // scrolled.
        listView.setSelection(visiblePosition);
    }

}
