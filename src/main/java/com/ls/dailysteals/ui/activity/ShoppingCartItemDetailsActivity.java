/*
 * Pager of shopping cart item detail pages, one ShoppingCartItemDetailsFragment per
 * comma-separated id, each paired with the option string at the same index in the intent's
 * "option" extra. The activity also serves as a clock hub: each Timer tick reaching onTick hands
 * one current timestamp to every registered Timer.Observer. setTitleBy passes the visible page's
 * cart id to a cursor loader whose first result column becomes the title.
 */
package com.ls.dailysteals.ui.activity;

import android.database.Cursor;
import android.database.Observable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;

import com.ls.dailysteals.core.provider.DSProviderData;
import com.ls.dailysteals.core.rest.resource.cart.ShoppingCartItem;
import com.ls.dailysteals.ui.fragment.ShoppingCartItemDetailsFragment;
import com.ls.dailysteals.util.Timer;

/**
 * An activity representing shopping cart item detail screens. The ViewPager is populated
 * with instances of {@link ShoppingCartItemDetailsFragment}, and registered observers are
 * notified of the current time on every timer tick.
 */
public class ShoppingCartItemDetailsActivity extends DetailsActivity implements LoaderManager.LoaderCallbacks<Cursor>, Timer.Listener, Timer.Observable {

  /**
   * Holds the observers added through registerObserver and removed through unregisterObserver;
   * each tick is fanned out from here.
   */
  private final TimeObservable observable = new TimeObservable();

  @Override
  public void registerObserver(final Timer.Observer observer) {
    observable.registerObserver(observer);
  }

  @Override
  public void unregisterObserver(final Timer.Observer observer) {
    observable.unregisterObserver(observer);
  }

  @Override
  public void onTick() {
    observable.notifyChanged();
  }

  public static class TimeObservable extends Observable<Timer.Observer> {
    public void notifyChanged() {
      // Locking mObservers keeps registrations from other threads from changing the list mid-loop,
      // and a single timestamp is read per tick so all observers see the same time.
      synchronized (mObservers) {
        long time = System.currentTimeMillis();
        // Walking from the end lets an observer unregister itself inside onTimeChanged without
        // causing another observer to be skipped.
        for (int i = mObservers.size() - 1; i >= 0; i--) {
          mObservers.get(i).onTimeChanged(time);
        }
      }
    }
  }

  /**
   * Ticks are requested here in onResume and cancelled only in onDestroy, both calls going through
   * Timer.with(this).
   */
  @Override
  protected void onResume() {
    super.onResume();
    // set time's listener
    Timer.with(this).tick(1000L).into(this);
  }

  @Override
  protected void onDestroy() {
    // Cancels the Timer request made in onResume before the base teardown runs.
    Timer.with(this).cancelRequest(this);
    super.onDestroy();
  }

	/**
	 * Sets the Title of the Activity with respect to the current Fragment index
	 *
	 * @param position integer value of the current page index
	 */
	@Override
	protected void setTitleBy(int position) {
	  Bundle args = new Bundle();
	  args.putString("id", getItemId());
	  // Restarting under TITLE_LOADER_ID drops any loader still working for a previous page.
	  getSupportLoaderManager().restartLoader(TITLE_LOADER_ID, args, this);
	}

  private String getItemId() {
    // Indexes the adapter's id array by the current page, so it relies on getAdapter having
    // installed an ItemDetailsPagerAdapter.
    return ((ItemDetailsPagerAdapter) this.pager.getAdapter()).idList[this.pager.getCurrentItem()];
  }

    @Override
    protected PagerAdapter getAdapter() {
      // The options array runs parallel to the ids and needs an entry at every id's index; for
      // example ids "7,9" with options {"a","b"} give page 1 item 9 with option "b".
      String[] options = getIntent().getStringArrayExtra("option");
      return new ItemDetailsPagerAdapter(getSupportFragmentManager(), id.split(","), options);
    }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    String cartId = args.getString("id");
    // The cart id is built into the selection string itself, so no selection arguments are passed;
    // the loader id parameter is not used.
    return new CursorLoader(this, ShoppingCartItem.CONTENT_URI, DSProviderData.ShoppingCartItemTitleQuery.PROJECTION, DSProviderData.ShoppingCartItemTitleQuery.SELECTION(cartId), null, null);
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    switch (loader.getId()) {
      case TITLE_LOADER_ID :
        // Only the first row's first column is used; an empty result keeps the current title.
        if (data.moveToNext()) {
            String title = data.getString(0);
            setTitle(title);
        }
        break;
      default:
        break;
    }
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {}

    /**
     * A private FragmentStatePagerAdapter that provides a {@link ShoppingCartItemDetailsFragment}
     * for each item id and its option.
     */
    private class ItemDetailsPagerAdapter extends FragmentStatePagerAdapter {
        private String[] idList;

        private String[] idOptionList;

        public String getId(int position) {
            return this.idList[position];
        }

        public ItemDetailsPagerAdapter(FragmentManager fm, String[] idList, String[] idOptionList) {
            super(fm);
            this.idList = idList;
            this.idOptionList = idOptionList;
        }

        @Override
        public Fragment getItem(int position) {
            // The page position is passed along with the id and the option at the same index.
            return ShoppingCartItemDetailsFragment.newInstance(idList[position], idOptionList[position], position);
        }

        @Override
        public int getCount() {
            return idList.length;
        }
    }

}
