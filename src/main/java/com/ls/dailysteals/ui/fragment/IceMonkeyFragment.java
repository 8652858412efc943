/*
 * Grid of Ice Monkey deals built on GridDetailsFragment. The base request fetches the Ice Monkey
 * data, and the loader queries DealCollection rows with the Ice Monkey selection; the loaded rows
 * replace the adapter cursor. Tapping a cell opens DealDetailsActivity with every item id joined
 * by commas, the tapped position and the Ice_Monkey type. Unlike the heist lists, it runs no
 * timer.
 */
package com.ls.dailysteals.ui.fragment;

import android.content.Intent;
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
import com.ls.dailysteals.core.rest.resource.deal.DealCollection;
import com.ls.dailysteals.core.rest.resource.deal.DealType;
import com.ls.dailysteals.ui.activity.DealDetailsActivity;
import com.ls.dailysteals.ui.adapter.IceMonkeyAdapter;
import com.ls.dailysteals.util.UiEngine;

public class IceMonkeyFragment extends GridDetailsFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ice_monkey, container, false);
    }

    @Override
    protected String getDetailsItemId() {
        BaseAdapter adapter = getAdapter();
        StringBuilder builder = new StringBuilder();
        // Produces a comma-separated list of every item's string form; for example, four items 1,
        // 2, 3 and 4 give "1,2,3,4", and an empty grid gives "".
        for (int i = 0, size = adapter.getCount(); i < size; i++) {
            builder.append(adapter.getItem(i));
            if (i < size - 1) {
                builder.append(",");
            }
        }
        return builder.toString();
    }

    @Override
    protected void defineDetailsArgs(int position, Intent args) {
        // Added after the base "id" and "position" extras, so the details screen also gets the
        // deal type.
        args.putExtra("type", DealType.Ice_Monkey.name());
    }

    @Override
    protected Class getDetailsActivity() {
        return DealDetailsActivity.class;
    }

    @Override
    protected BaseAdapter createAdapter() {
        // Each cell binds its title, price and retail price views.
        return new IceMonkeyAdapter(getActivity(), R.layout.list_item_ice_monkey,
                new int[] {
                        R.id.title,
                        R.id.price,
                        R.id.retail_price
                });
    }

    @Override
    protected RestfulFragment.ResourceLoaderBase getResourceLoader() {
        return new ResourceLoader();
    }

    @Override
    protected IceMonkeyAdapter getAdapter() {
        // The cast holds because createAdapter returns an IceMonkeyAdapter; any wrapper is removed
        // by the base getAdapter.
        return (IceMonkeyAdapter) super.getAdapter();
    }

    @Override
    protected RestfulFragment.RestfulRequest getBaseResourceRequest() {
        return new RestfulFragment.RestfulRequest() {
            @Override
            public long doRequest() {
                return serviceHelper.getIceMonkey();
            }

            @Override
            public int eventType() {
                return UiEngine.UiEventType.REFRESH;
            }
        };
    }

    private class ResourceLoader extends RestfulFragment.ResourceLoaderBase {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Shares the DealCollection table with the heist deal list, and only the selection
            // tells the two apart.
            return new CursorLoader(getActivity(), DealCollection.CONTENT_URI, null,
                    DSProviderData.IceMonkeyQuery.SELECTION(), null, null);
        }

        @Override
        public boolean onLoadFinishedImpl(Loader<Cursor> cursorLoader, Cursor cursor) {
            if (getActivity() != null && cursor != null) {
                // Swapping the cursor refreshes the grid; the result is false when no rows came
                // back.
                getAdapter().changeCursor(cursor);
                return cursor.getCount() > 0;
            }
            return true;
        }

        @Override
        public void onLoaderReset(Loader<Cursor> cursorLoader) {
        }
    }
}
