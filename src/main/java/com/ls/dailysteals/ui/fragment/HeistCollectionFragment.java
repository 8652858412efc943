/*
 * List of the deals in one heist collection, with a countdown shown in a timer view. newInstance
 * stores the position and the collection id in the arguments. The base request fetches the heist
 * for the inherited id field, and the loader queries DealCollection rows filtered by that id. A
 * non-empty result fills the adapter and subscribes this fragment to a one-second timer, whose
 * ticks write the adapter's remaining time into R.id.timer. Tapping a row opens
 * DealDetailsActivity with every item id joined by commas, the collection id and the Heists type.
 * The timer subscription is cancelled when the view is destroyed.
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
import com.ls.dailysteals.ui.adapter.HeistCollectionAdapter;
import com.ls.dailysteals.ui.adapter.SelectedChoiceAdapter;
import com.ls.dailysteals.util.Timer;
import com.ls.dailysteals.util.UiEngine;
import com.ls.dailysteals.util.ga.GAUtils;

public class HeistCollectionFragment extends ListDetailsFragment implements Timer.Listener  {

    /**
     * The arguments carry "position" and "id", and the id becomes the collection whose deals are
     * shown.
     */
    public static HeistCollectionFragment newInstance(int position, String id) {
        HeistCollectionFragment f = new HeistCollectionFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putString("id", id);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_heist_collection, container, false);
    }

    @Override
    protected SelectedChoiceAdapter createAdapter() {
        // Each row binds its title, price and retail price views.
        return new HeistCollectionAdapter(getActivity(), R.layout.list_item_heist_collection,
                new int[] {
                        R.id.title,
                        R.id.price,
                        R.id.retail_price
                });
    }

    @Override
    public String getDetailsItemId() {
        BaseAdapter adapter = getAdapter();
        StringBuilder builder = new StringBuilder();
        // Joins the string form of each adapter item with commas. For example, items 7, 9 and 12
        // give "7,9,12", and an empty adapter gives "".
        for (int i = 0, size = adapter.getCount(); i < size; i++) {
            builder.append(adapter.getItem(i));
            // The comma goes only between items, so there is none at the end.
            if (i < size - 1) {
                builder.append(",");
            }
        }
        return builder.toString();
    }

    @Override
    public void onTick() {
        HeistCollectionAdapter adapter = getAdapter();
        // Skipped when there is no adapter or the fragment is not visible.
        if (adapter != null && isVisible()) {
            long time = adapter.getTime();
            // A negative remaining time is clamped, so an expired countdown shows zero; for
            // example, -1500 becomes 0.
            if (time <= 0) {
                time = 0;
            }

            CharSequence timeStr = Timer.Time.valueOf(getBaseActivity(), time, Timer.Time.Type.FULL);
            // Looked up on every tick; the null check covers a layout without a timer view.
            TextView tvTimer = (TextView) findViewById(R.id.timer);

            if (tvTimer != null) {
                tvTimer.setText(timeStr);
            }
        }
    }

    @Override
    public void showDetails(int position) {
        // The analytics event is pushed after the details launch has been attempted.
        super.showDetails(position);
        GAUtils.pushUiActionEvent("heistProductPressed", null);
    }

    @Override
    protected HeistCollectionAdapter getAdapter() {
        // The cast holds because createAdapter returns a HeistCollectionAdapter.
        return (HeistCollectionAdapter) super.getAdapter();
    }

    @Override
    protected void defineDetailsArgs(int position, Intent args) {
        // Passes the collection id so the details screen knows which heist the deal belongs to.
        args.putExtra("collection.id", id);
        args.putExtra("type", DealType.Heists.name());
    }

    @Override
    protected RestfulFragment.ResourceLoaderBase getResourceLoader() {
        return new ResourceLoader();
    }

    @Override
    protected DetailsFragment getDetailsFragment(int position) {
        // Same comma-joined ids as the activity launch, with the tapped position.
        return DealDetailsFragment.newInstance(getDetailsItemId(), position);
    }

    @Override
    protected Class getDetailsActivity() {
        return DealDetailsActivity.class;
    }

    @Override
    public void onDestroyView() {
        // Unsubscribes before the view is torn down, so ticks stop reaching onTick.
        Timer.with(getBaseActivity()).cancelRequest(this);
        super.onDestroyView();
    }

    @Override
    protected RestfulFragment.RestfulRequest getBaseResourceRequest() {
        return new RestfulFragment.RestfulRequest() {
            @Override
            public long doRequest() {
                return serviceHelper.getHeist(id);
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
            // The selection uses the outer fragment's id field, not this method's id parameter,
            // which shadows it.
            return new CursorLoader(getActivity(), DealCollection.CONTENT_URI, null,
                    DSProviderData.HeistCollectionQuery.SELECTION(HeistCollectionFragment.this.id), null, null);
        }

        @Override
        public boolean onLoadFinishedImpl(Loader<Cursor> cursorLoader, Cursor cursor) {
            if (getActivity() != null && cursor != null) {
                getAdapter().changeCursor(cursor);
                if (cursor.getCount() > 0) {
                    // The one-second timer starts only when rows exist.
                    Timer.with(getBaseActivity()).tick(1000L).into(HeistCollectionFragment.this);
                }
                // Returns false for an empty result; when the activity or cursor is missing it
                // returns true without touching the adapter.
                return cursor.getCount() > 0;
            }
            return true;
        }

        @Override
        public void onLoaderReset(Loader<Cursor> cursorLoader) {
        }
    }
}
