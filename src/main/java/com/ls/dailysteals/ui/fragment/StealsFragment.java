/*
 * Shows the list of current steals from the content provider and keeps a countdown label up to
 * date. The ListDetailsFragment base drives it: createAdapter supplies a DealsAdapter,
 * getResourceLoader supplies the cursor loader, and getBaseResourceRequest supplies the server
 * fetch for the deal collection. When the loader delivers rows, the fragment subscribes to
 * one-second Timer ticks. Each tick writes the adapter's remaining time into the timer view, and
 * onDestroyView cancels the subscription.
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
import android.widget.TextView;

import com.ls.dailysteals.R;
import com.ls.dailysteals.core.provider.DSProviderData;
import com.ls.dailysteals.core.rest.resource.deal.DealCollection;
import com.ls.dailysteals.core.rest.resource.deal.DealType;
import com.ls.dailysteals.ui.activity.DealDetailsActivity;
import com.ls.dailysteals.ui.adapter.DealsAdapter;
import com.ls.dailysteals.ui.adapter.SelectedChoiceAdapter;
import com.ls.dailysteals.util.Timer;

public class StealsFragment extends ListDetailsFragment implements Timer.Listener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_steals, container, false);
    }

    @Override
    protected SelectedChoiceAdapter createAdapter() {
        return new DealsAdapter(getActivity(), R.layout.list_item_steals, new int[] {
                R.id.title, R.id.price, R.id.retail_price
        });
    }
    
    @Override
    public String getDetailsItemId() {
        // Joins every adapter item with commas and adds no trailing comma, so items 5, 7 and 9
        // give "5,7,9".
        BaseAdapter adapter = getAdapter();
        StringBuilder builder = new StringBuilder();
        
        int size = adapter.getCount();
        for (int i = 0; i < size; i++) {
            builder.append(adapter.getItem(i));
            if (i < size - 1) {
                builder.append(",");
            }
        }
        return builder.toString();
    }
    
    @Override
    protected void defineDetailsArgs(int position, Intent args) {
        // Tags the details intent so the details screen treats the items as Steals deals.
        args.putExtra("type", DealType.Steals.name());
    }
    
    @Override
    protected DetailsFragment getDetailsFragment(int position) {
        // The details fragment receives the whole comma-joined id list plus the tapped position,
        // not just one item.
        return DealDetailsFragment.newInstance(getDetailsItemId(), position);
    }

    @Override
    protected Class getDetailsActivity() {
        return DealDetailsActivity.class;
    }
    @Override
    protected ResourceLoaderBase getResourceLoader() {
        return new ResourceLoader();
    }

    @Override
    protected RestfulRequest getBaseResourceRequest() {
        return new RestfulRequest() {
            @Override
            public long doRequest() {
                return serviceHelper.getDealCollection();
            }
            @Override
            public int eventType() {
                return 2;
            }
        };
    }

    @Override
    protected DealsAdapter getAdapter() {
        return (DealsAdapter) super.getAdapter();
    }

    @Override
    protected boolean showDetailsOnLongClick(int position) {
        return false;
    }

    
    private class ResourceLoader extends ResourceLoaderBase {

        @Override
        public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
            // A null projection returns all columns of DealCollection.CONTENT_URI, filtered by
            // DealsQuery.SELECTION.
            return new CursorLoader(getActivity(), DealCollection.CONTENT_URI,
                    null, DSProviderData.DealsQuery.SELECTION, null, null);
        }

        @Override
        public boolean onLoadFinishedImpl(Loader<Cursor> cursorLoader, Cursor cursor) {
            // Without an activity or a cursor the adapter is left untouched and the method returns
            // true. Otherwise it returns whether any rows arrived.
            if (getActivity() != null && cursor != null) {
                getAdapter().changeCursor(cursor);
                if (cursor.getCount() > 0) {
                    // The countdown starts only when there is at least one deal to time.
                    Timer.with(getBaseActivity()).tick(Timer.Time.SECOND).into(StealsFragment.this);
                }
                
                return cursor.getCount() > 0;
            }
            return true;
        }

        @Override
        public void onLoaderReset(Loader<Cursor> cursorLoader) {
            
        }
    }

    @Override
    public void onTick() {
        DealsAdapter adapter = getAdapter();
        // Ticks are ignored once the adapter is gone or while the fragment is not visible.
        if (adapter != null && isVisible()) {
            long time = adapter.getTime();
            // Negative remaining time is clamped, so -3 is formatted as 0.
            time = time > 0 ? time : 0;
            CharSequence timeStr = Timer.Time.valueOf(getBaseActivity(), time, Timer.Time.Type.DEFAULT);
            TextView tvTimer = (TextView) findViewById(R.id.timer);
            tvTimer.setText(timeStr);
        }
        
    }
    
    @Override
    public void onDestroyView() {
        // The subscription is cancelled before the views are torn down, so no later tick looks for
        // a timer view that no longer exists.
        Timer.with(getBaseActivity()).cancelRequest(this);
        super.onDestroyView();
    }
}
