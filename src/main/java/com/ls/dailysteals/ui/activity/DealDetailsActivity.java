/*
 * Shows deals in a swipeable pager, one DealDetailsFragment for each id in a comma-separated id
 * string, and titles the screen from the deal's stored title through a cursor loader. On creation
 * and on each selected page, an analytics screen name chosen from the intent's deal type is
 * pushed. While resumed, the activity takes Timer ticks and rebroadcasts each one, with the
 * current elapsed realtime, to the Timer observers registered with it.
 */
package com.ls.dailysteals.ui.activity;

import android.database.Cursor;
import android.database.Observable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FixedFragmentStatePagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;

import com.actionbarsherlock.view.ActionProvider;
import com.ls.dailysteals.core.provider.DSProviderData;
import com.ls.dailysteals.core.rest.resource.deal.DealCollection;
import com.ls.dailysteals.core.rest.resource.deal.DealType;
import com.ls.dailysteals.ui.fragment.DealDetailsFragment;
import com.ls.dailysteals.ui.menu.action.ShoppingCartAction;
import com.ls.dailysteals.util.Timer;
import com.ls.dailysteals.util.ga.GAUtils;

public class DealDetailsActivity extends DetailsActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        Timer.Listener, Timer.Observable {

    private final TimeObservable observable = new TimeObservable();
    private DealType dealType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The type extra is optional, but when present it must be the exact name of a DealType
        // constant, otherwise valueOf throws IllegalArgumentException.
        String typeName = getIntent().getStringExtra("type");
        if (!TextUtils.isEmpty(typeName)) {
            dealType = DealType.valueOf(typeName);
        }
        gaPushScreen();
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        gaPushScreen();
    }

    /**
     * With no type nothing is pushed, Undefined also pushes nothing, and a constant not listed
     * here throws.
     */
    private void gaPushScreen() {
        if (dealType != null) {
            switch (dealType) {
                case Steals:
                    GAUtils.pushScreen("Steals product page");
                    break;
                case Heists:
                    GAUtils.pushScreen("Heist product page");
                    break;
                case Ice_Monkey:
                    GAUtils.pushScreen("Ice Monkey page");
                    break;
                case Undefined:
                    break;
                default:
                    throw new IllegalArgumentException("Wrong DealType");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume registers this activity for ticks with tick 1000; the request is cancelled
        // only in onDestroy.
        Timer.with(this).tick(1000).into(this);
    }

    @Override
    protected void onAttachAction(ActionProvider action) {
        super.onAttachAction(action);
        if (action instanceof ShoppingCartAction) {
            ShoppingCartAction shoppingCartAction = (ShoppingCartAction) action;
            // The cart action asks for the product when one is selected, so it gets the id of the
            // page shown at that moment.
            shoppingCartAction.setOnProductSelectedListener(new ShoppingCartAction.OnProductSelectedListener() {
                @Override
                public String onProductSelected() {
                    return getItemId();
                }
            });
        }
    }

    @Override
    protected PagerAdapter getAdapter() {
        // The id extra is split on commas: "12,15,20" gives three pages, at positions 0 to 2.
        return new DealDetailsPagerAdapter(getSupportFragmentManager(), id.split(","));
    }

    /**
     * The position argument is not used; the current page's id goes to the loader, and
     * restartLoader discards any earlier title query, so the title follows the latest page.
     */
    @Override
    protected void setTitleBy(int position) {
        Bundle args = new Bundle();
        args.putString("id", getItemId());
        getSupportLoaderManager().restartLoader(TITLE_LOADER_ID, args, this);
    }

    private String getItemId() {
        // Indexes the adapter's id list with the pager's current item, so it needs the adapter
        // that initViews installed.
        return ((DealDetailsPagerAdapter) pager.getAdapter()).idList[pager.getCurrentItem()];
    }

    @Override
    public void registerObserver(Timer.Observer observer) {
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterObserver(Timer.Observer observer) {
        observable.unregisterObserver(observer);
    }

    @Override
    public void onTick() {
        // Each tick is passed on to every registered observer.
        observable.notifyChanged();
    }

    @Override
    protected void onDestroy() {
        Timer.with(this).cancelRequest(this);
        super.onDestroy();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String dealId = args.getString("id");
        return new CursorLoader(this, DealCollection.CONTENT_URI,
                DSProviderData.DealTitleQuery.PROJECTION, DSProviderData.DealTitleQuery.SELECTION(dealId), null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Only the title loader is handled: the first column of the first row becomes the title,
        // and an empty cursor leaves the title as it was.
        switch (loader.getId()) {
            case TITLE_LOADER_ID:
                if (cursor.moveToNext()) {
                    String title = cursor.getString(0);
                    setTitle(title);
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // nothing to do here
    }

    private class DealDetailsPagerAdapter extends FixedFragmentStatePagerAdapter {
        private String[] idList;

        public DealDetailsPagerAdapter(FragmentManager fm, String[] idList) {
            super(fm);
            this.idList = idList;
        }

        @Override
        public Fragment getItem(int i) {
            // Each fragment gets its deal id and its index in the list.
            return DealDetailsFragment.newInstance(idList[i], i);
        }

        @Override
        public int getCount() {
            return idList.length;
        }
    }

    /**
     * A Custom {@link android.database.Observable} that takes care of updating the observers in
     * synchronized matter.
     */
    public static class TimeObservable extends Observable<Timer.Observer> {
        /**
         * Invokes {@link Timer.Observer#onTimeChanged(long)} on each item
         * in the list of observers. This method can be called from different threads.
         */
        public void notifyChanged() {
            synchronized (mObservers) {
                // The time is read once per notification, so every observer gets the same value;
                // the list is locked while it is walked from last to first.
                long millis = SystemClock.elapsedRealtime();
                for (int i = mObservers.size() - 1; i >= 0; i--) {
                    mObservers.get(i).onTimeChanged(millis);
                }
            }
        }
    }

}
