/*
 * Base for detail screens that page through items with a ViewPager and a page indicator. It reads
 * the item id and start position (default 0) from its arguments and saves them back under the same
 * keys. In onCreate it builds the pager from the subclass's adapter. Each selected page retitles
 * the screen through setTitleBy. Subclasses supply the adapter and the title lookup; no main
 * fragment is used.
 */
package com.ls.dailysteals.ui.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.view.ActionProvider;
import com.ls.dailysteals.R;
import com.ls.dailysteals.ui.fragment.BaseFragment;
import com.viewpagerindicator.PageIndicator;

public abstract class DetailsActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener {

    protected static final int TITLE_LOADER_ID = -618052943;
    /**
     * Result code that CheckoutActivity.onActivityResult checks for a card picked on a details
     * screen.
     */
    public static final int DETAILS_RESULT_CODE = 888;

    protected String id;
    protected int position;

    protected ViewPager pager;
    protected PageIndicator indicator;

    @Override
    protected int getContentView() {
        return R.layout.activity_details;
    }

    @Override
    protected Class<? extends BaseFragment> getMainFragment() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews uses pager, id and position, so the layout and the arguments must already be
        // in place when super.onCreate returns.
        initView();
    }

    @Override
    protected void readArgs(Bundle args) {
        id = args.getString("id");
        position = args.getInt("position", 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("id", id);
        outState.putInt("position", position);
    }

    protected void onAttachAction(ActionProvider action) {}

    private void initView() {
        findViews();
        initViews();
    }

    protected void findViews() {
        pager = (ViewPager) findViewById(R.id.pager);
        indicator = (PageIndicator) findViewById(R.id.indicator);
    }

    /**
     * Order matters: the adapter is set before the current item and before the indicator binds to
     * the pager, and the title is taken last from the pager's current item.
     */
    protected void initViews() {
        PagerAdapter adapter = getAdapter();
        pager.setAdapter(adapter);
        pager.setCurrentItem(position);

        indicator.setOnPageChangeListener(this);
        indicator.setViewPager(pager, position);
        indicator.setCurrentItem(position);
        setTitle();
    }

    protected abstract PagerAdapter getAdapter();

    private void setTitle() {
        setTitleBy(pager.getCurrentItem());
    }

    /**
     * Package-private and abstract, so subclasses must live in this package.
     */
    abstract void setTitleBy(int position);

    protected void onDetailsPageChanged(int position) {
        setTitle();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        // A page selection only retitles the screen; the scroll callbacks do nothing.
        onDetailsPageChanged(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

}
