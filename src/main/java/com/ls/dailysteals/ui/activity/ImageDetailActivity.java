/*
 * Full-screen image pager: the base id string is split on commas into image values, each shown by
 * an ImageDetailFragment. initViews hides the action bar, dims the system bars on Honeycomb and
 * later, and binds a circle indicator starting at the base class's position. onClick toggles the
 * dimmed state and the Home item closes the screen. setTitleBy does nothing, as the title is
 * hidden along with the action bar.
 */
package com.ls.dailysteals.ui.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.WindowManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.ls.dailysteals.R;
import com.ls.dailysteals.core.app.DSApplication;
import com.ls.dailysteals.ui.fragment.ImageDetailFragment;
import com.ls.dailysteals.util.Utils;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * Simple FragmentActivity to hold the main {@link android.support.v4.view.ViewPager}
 * showing full screen images.
 */
public class ImageDetailActivity extends DetailsActivity implements View.OnClickListener {
	
	@Override
	protected int getContentView() {
		return R.layout.activity_image_detail;
	}

    @Override
    protected PagerAdapter getAdapter() {
        // Each comma-separated entry becomes one page, so an image value containing a comma would
        // be split across two pages.
        return new ImagePagerAdapter(getSupportFragmentManager(), id.split(","));
    }

	@Override
	void setTitleBy(int position) {
		
	}

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void initViews() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.initViews();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.hide();
        pager.setPageMargin((int) getResources().getDimension(R.dimen.image_detail_pager_margin));
        // Keeps two pages on each side of the visible one attached, so neighbouring images are
        // already built when the user swipes to them.
        pager.setOffscreenPageLimit(2);
        if(Utils.hasHoneycomb())
            pager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);


        // The indicator set up by the base class must be a CirclePageIndicator for this cast to
        // succeed; it is bound to the pager at the starting position.
        CirclePageIndicator circleIndicator = (CirclePageIndicator) indicator;
        circleIndicator.setViewPager(pager, position);

        circleIndicator.setRadius(8.0f);
        // 0xFFCCCCCC is an opaque light grey in ARGB, used for both the ring and the unselected
        // dots, while the selected dot takes the app's orange colour.
        circleIndicator.setStrokeColor(0xFFCCCCCC);
        circleIndicator.setStrokeWidth(1.0f);
        circleIndicator.setFillColor(DSApplication.getAppResources().getColor(R.color.orange));
        circleIndicator.setPageColor(0xFFCCCCCC);
        // With snapping on, the highlighted dot jumps once the page changes instead of sliding
        // along during the drag.
        circleIndicator.setSnap(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home in the action bar just closes this screen; every other item goes to the base
        // handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onClick(View view) {
        if(Utils.hasHoneycomb()) {
            int vis = pager.getSystemUiVisibility();
            // Tests the low-profile bit: dimmed bars are restored and visible bars are dimmed;
            // below Honeycomb taps change nothing.
            if ((vis & View.SYSTEM_UI_FLAG_LOW_PROFILE) != 0) {
                pager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            } else {
                pager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }
        }
    }

    /**
     * The main adapter that backs the provided pager. A subclass of
     * {@link android.support.v4.app.FragmentStatePagerAdapter} that provides an instance of
     * {@link ImageDetailFragment} for each image.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        private String[] images;

        public ImagePagerAdapter(FragmentManager fm, String[] images) {
            super(fm);
            this.images = images;
        }

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public Fragment getItem(int position) {
            return ImageDetailFragment.newInstance(images[position]);
        }
    }
}
