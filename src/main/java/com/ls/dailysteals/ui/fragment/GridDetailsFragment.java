/*
 * Base for fragments that show loaded rows in a grid and open a details activity when a cell is
 * tapped. findViews binds the grid. initViews builds the subclass adapter, runs the footer hook,
 * then attaches the adapter and the click listeners. A tap records the position and launches the
 * activity with an id and extras supplied by subclass hooks. The first visible grid position is
 * taken in onPause, kept in saved state, and reapplied after each load that delivers a cursor,
 * while a started refresh hides the grid until then.
 */
package com.ls.dailysteals.ui.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import com.ls.dailysteals.R;

public abstract class GridDetailsFragment extends DetailsFragment {
    /**
     * Bundle key for the first visible grid position.
     */
    private static final String FIRST_VISIBLE_POSITION = "first.visible.position";

    protected GridView gridView;

    private BaseAdapter adapter;
    /**
     * Read in onPause, written to outState, read back in onCreate, and used to scroll the grid
     * after each finished load.
     */
    private int visiblePosition;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        uiEngine.addRefreshableView(gridView, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Taken on pause, so the value saved later reflects the last scroll before the fragment
        // left the screen.
        visiblePosition = gridView.getFirstVisiblePosition();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(FIRST_VISIBLE_POSITION, visiblePosition);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // getInt yields 0 when the key is absent, which scrolls to the top.
            visiblePosition = savedInstanceState.getInt(FIRST_VISIBLE_POSITION);
        }
    }

    @Override
    protected void findViews(View view) {
        View v = view.findViewById(R.id.grid);
        if (v == null) {
            // The layout must contain R.id.grid; failing here gives a clear error before any later
            // use of gridView.
            throw new IllegalStateException("grid view is missing");
        }
        gridView = (GridView) v;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        uiEngine.setRefreshable(true);
        // The adapter exists before onCreateFooter runs, and both happen before the adapter is
        // attached to the grid.
        adapter = createAdapter();
        onCreateFooter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position is recorded before showDetails, so it is already set while the
                // details are being opened.
                setPosition(position);
                showDetails(position);
            }
        });

        gridView.setOnItemLongClickListener(new LongClickListener());
    }

    protected void onCreateFooter() {
    }

    protected void setPosition(int position) {
        if (this.position != position) {
            this.position = position;
        }
    }

    /**
     * The default false leaves long presses unconsumed; subclasses return true to consume one.
     */
    protected boolean showDetailsOnLongClick(int position) {
        return false;
    }

    protected void showDetails(int position) {
        // Target 1 is the only target that launches anything.
        showDetails(position, 1);
    }

    protected void showDetails(int position, int target) {
        // Nothing happens for position -1 or any other target; for example, showDetails(3, 2) does
        // nothing.
        if (position != -1 && target == 1) {
            Intent args = new Intent();
            args.setClass(getActivity(), getDetailsActivity());
            args.putExtra("id", getDetailsItemId());
            args.putExtra("position", position);
            // The subclass hook runs after "id" and "position" are set, so it can add extras or
            // overwrite them.
            defineDetailsArgs(position, args);
            // Request code 888; onActivityResult below only delegates to the superclass.
            startActivityForResult(args, 888);
        }
    }

    protected void defineDetailsArgs(int position, Intent args) {
    }

    protected abstract String getDetailsItemId();

    protected abstract Class getDetailsActivity();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected abstract BaseAdapter createAdapter();

    /**
     * Unwraps a WrapperListAdapter to reach the adapter inside it; returns null when the result is
     * not a BaseAdapter.
     */
    protected BaseAdapter getAdapter() {
        ListAdapter adapter = gridView.getAdapter();
        if (adapter instanceof WrapperListAdapter) {
            adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        }
        if (adapter instanceof BaseAdapter) {
            return (BaseAdapter) adapter;
        }
        return null;
    }

    @Override
    public void onRefreshStarted(View view) {
        // The grid stays hidden until onLoadFinished gets a non-null cursor while the fragment is
        // attached to an activity.
        gridView.setVisibility(View.INVISIBLE);
        super.onRefreshStarted(view);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        super.onLoadFinished(cursorLoader, cursor);
        if (cursor != null && getActivity() != null) {
            gridView.setVisibility(View.VISIBLE);
            // Scrolls back to the position saved on pause or restored from state.
            gridView.setSelection(visiblePosition);
        }
    }

    private class LongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // The return value decides whether the long press is consumed.
            return showDetailsOnLongClick(position);
        }
    }
}
