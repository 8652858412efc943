package com.ls.dailysteals.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import com.ls.dailysteals.ui.fragment.OrderDetailsFragment;

/**
 * One page per comma-separated order id; each fragment also receives its page position.
 */
public class OrderDetailsActivity extends DetailsActivity {
    @Override
    protected PagerAdapter getAdapter() {
        return new OrderDetailsPagerAdapter(getSupportFragmentManager(), id.split(","));
    }

    /**
     * Left empty, so the title does not follow page changes.
     */
    @Override
    void setTitleBy(int position) {

    }

    /**
     * The main adapter that backs the ViewPager. A subclass of FragmentStatePagerAdapter.
     * Each fragment is initiated with an order id and its page position.
     */
    private class OrderDetailsPagerAdapter extends FragmentStatePagerAdapter {

        private String[] idList;

        public OrderDetailsPagerAdapter(FragmentManager fm, String[] idList) {
            super(fm);
            this.idList = idList;
        }

        @Override
        public Fragment getItem(int position) {
            return OrderDetailsFragment.newInstance(idList[position], position);
        }

        @Override
        public int getCount() {
            return idList.length;
        }
    }
}
