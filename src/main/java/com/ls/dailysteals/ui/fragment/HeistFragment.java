/*
 * Top-level list of heist collections that is redrawn every second. The base request fetches the
 * heist collections, and the loader queries HeistCollection rows with the fixed heist selection. A
 * non-empty result replaces the adapter cursor and subscribes this fragment to a one-second timer,
 * whose ticks call notifyDataSetChanged so every row rebinds. Tapping a row pushes an analytics
 * event, then opens HeistCollectionActivity with the comma-joined item ids and position.
 * getDetailsFragment builds a HeistCollectionFragment from the same values.
 */
package com.ls.dailysteals.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ls.dailysteals.R;
import com.ls.dailysteals.core.provider.DSProviderData;
import com.ls.dailysteals.core.rest.resource.heist.HeistCollection;
import com.ls.dailysteals.ui.activity.HeistCollectionActivity;
import com.ls.dailysteals.ui.adapter.HeistAdapter;
import com.ls.dailysteals.ui.adapter.SelectedChoiceAdapter;
import com.ls.dailysteals.util.Timer;
import com.ls.dailysteals.util.UiEngine;
import com.ls.dailysteals.util.ga.GAUtils;

public class HeistFragment extends ListDetailsFragment implements Timer.Listener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_heist, container, false);
    }

    @Override
    public String getDetailsItemId() {
        BaseAdapter adapter = getAdapter();
        StringBuilder builder = new StringBuilder();
        // Joins the string form of each adapter item with commas, with none at the end; for
        // example, items 3 and 5 give "3,5".
        for (int i = 0, size = adapter.getCount(); i < size; i++) {
            builder.append(adapter.getItem(i));
            if (i < size - 1) {
                builder.append(",");
            }
        }
        return builder.toString();
    }

    @Override
    protected boolean showDetailsOnLongClick(int position) {
        // Long presses are never consumed here.
        return false;
    }

    @Override
    public void showDetails(int position) {
        // The event is pushed before the launch, unlike in HeistCollectionFragment, where it
        // follows the launch.
        GAUtils.pushUiActionEvent("heistCollectionPressed", null);
        super.showDetails(position);
    }

    @Override
    protected SelectedChoiceAdapter createAdapter() {
        // An empty view-id array is passed, so row binding rests with HeistAdapter itself.
        return new HeistAdapter(getBaseActivity(), R.layout.list_item_heist,
                new int[] {
                });
    }

    @Override
    protected HeistAdapter getAdapter() {
        // The cast holds because createAdapter returns a HeistAdapter.
        return (HeistAdapter) super.getAdapter();
    }

    @Override
    protected DetailsFragment getDetailsFragment(int position) {
        // The comma-joined ids become the new fragment's "id" argument.
        return HeistCollectionFragment.newInstance(position, getDetailsItemId());
    }

    @Override
    protected Class getDetailsActivity() {
        return HeistCollectionActivity.class;
    }

    @Override
    protected RestfulFragment.ResourceLoaderBase getResourceLoader() {
        return new ResourceLoader();
    }

    @Override
    protected RestfulFragment.RestfulRequest getBaseResourceRequest() {
        return new RestfulFragment.RestfulRequest() {
            @Override
            public long doRequest() {
                return serviceHelper.getHeistCollection();
            }

            @Override
            public int eventType() {
                return UiEngine.UiEventType.REFRESH;
            }
        };
    }

    @Override
    public void onDestroyView() {
        // Stops the timer before the view goes away, so no further notifyDataSetChanged calls
        // reach the adapter.
        Timer.with(getBaseActivity()).cancelRequest(this);
        super.onDestroyView();
    }

    @Override
    public void onTick() {
        BaseAdapter adapter = getAdapter();
        if (adapter != null) {
            // Rebinding all visible rows each second refreshes whatever time-dependent values the
            // adapter shows.
            adapter.notifyDataSetChanged();
        }
    }

    private class ResourceLoader extends RestfulFragment.ResourceLoaderBase {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // The selection is a constant, so this query does not depend on the loader id or args.
            return new CursorLoader(getActivity(), HeistCollection.CONTENT_URI, null,
                    DSProviderData.HeistQuery.SELECTION, null, null);
        }

        @Override
        public boolean onLoadFinishedImpl(Loader<Cursor> cursorLoader, Cursor cursor) {
            if (getActivity() != null && cursor != null) {
                getAdapter().changeCursor(cursor);
                if (cursor.getCount() > 0) {
                    // The timer is subscribed only when rows exist.
                    Timer.with(getBaseActivity()).tick(1000L).into(HeistFragment.this);
                }
                // Returns false for an empty result and true when the activity or cursor is
                // missing.
                return cursor.getCount() > 0;
            }
            return true;
        }

        @Override
        public void onLoaderReset(Loader<Cursor> cursorLoader) {
        }
    }
}
