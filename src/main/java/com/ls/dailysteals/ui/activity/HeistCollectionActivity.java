/*
 * Shows a pager of heist collection pages, one HeistCollectionFragment per id in the
 * comma-separated id string held by the base DetailsActivity. When setTitleBy runs, the visible
 * page's id is handed to a cursor loader over heist titles, and the first column of the first row
 * becomes the activity title. The same analytics screen name is pushed on creation and again on
 * each page selection.
 */
package com.ls.dailysteals.ui.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;

import com.ls.dailysteals.core.provider.DSProviderData;
import com.ls.dailysteals.core.rest.resource.heist.HeistCollection;
import com.ls.dailysteals.ui.fragment.HeistCollectionFragment;
import com.ls.dailysteals.util.ga.GAUtils;

/**
 * Intermediate Activity which populates its ViewPager with a list of the Heist Collections
 * for index navigation.
 */
public class HeistCollectionActivity extends DetailsActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    @Override
    protected PagerAdapter getAdapter() {
        // The base id string is split on commas, so "4,7,9" yields three pages in that order;
        // getItemId later indexes this same array.
        return new CollectionPagerAdapter(getSupportFragmentManager(), id.split(","));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GAUtils.pushScreen("Heist Collections index page");
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        GAUtils.pushScreen("Heist Collections index page");

    }

    @Override
    protected void setTitleBy(int position) {
        Bundle args = new Bundle();
        args.putString("id", getItemId());
        // restartLoader drops any loader still running under TITLE_LOADER_ID, so a quick swipe
        // cannot let an older page's title arrive after the newer one.
        getSupportLoaderManager().restartLoader(TITLE_LOADER_ID, args, this);
    }

    private String getItemId() {
      // Picks the id of the page the pager currently shows, which relies on the adapter being the
      // CollectionPagerAdapter built in getAdapter.
      return ((CollectionPagerAdapter) this.pager.getAdapter()).idList[this.pager.getCurrentItem()];
    }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    // The id parameter here shadows the activity's id field and is not used; the page id from args
    // is passed as a selection argument, not built into the selection.
    String heistId = args.getString("id");
    return new CursorLoader(this, HeistCollection.CONTENT_URI, DSProviderData.HeistTitleQuery.PROJECTION, DSProviderData.HeistTitleQuery.SELECTION(), new String[]{heistId}, null);
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    switch (loader.getId()) {
      case TITLE_LOADER_ID :
        // Only the first row is read; an empty result leaves the previous title in place.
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
     * Pager Adapter that provides Fragments for respective indices.
     */
    private class CollectionPagerAdapter extends FragmentStatePagerAdapter {

        private String[] idList;

        public String getId(int position) {
            return this.idList[position];
        }

        public CollectionPagerAdapter(FragmentManager fm, String[] idList) {
            super(fm);
            this.idList = idList;
        }

        @Override
        public Fragment getItem(int position) {
            return HeistCollectionFragment.newInstance(position, idList[position]);
        }

        @Override
        public int getCount() {
            return idList.length;
        }
    }
}
