/*
 * Hosts three deal pages, Steals, Heist and Ice Monkey, in a ViewPager that is kept in step with a
 * TabHost whose tabs serve only as indicators. onCreateView runs init, which builds the tabs first
 * and then the pager. Tab and page are linked purely by index, so the tab order and the fragment
 * list order must match. Swiping a page selects the matching tab, and changing a tab moves the
 * pager and reports an analytics screen. The current tab's tag is saved, and readArgs can select a
 * tab from the arguments. Activity results are passed on to the page currently shown.
 */
package com.ls.dailysteals.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.ls.dailysteals.R;
import com.ls.dailysteals.ui.menu.DrawerMenu;
import com.ls.dailysteals.util.Utils;
import com.ls.dailysteals.util.ga.GAUtils;

import java.util.ArrayList;
import java.util.List;

public class StealsHeistFragment extends BaseFragment implements TabHost.OnTabChangeListener,
        ViewPager.OnPageChangeListener, DrawerMenu.MenuItemProvider {

    private static final String FRAGMENT_TAG_STEALS = "STEALS";
    private static final String FRAGMENT_TAG_HEIST = "HEIST";
    private static final String FRAGMENT_TAG_ICE_MONKEY = "ICE_MONKEY";
    
    private TabHost tabHost;
    private ViewPager pager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reports the Steals screen at creation, matching the tab shown first.
        GAUtils.pushScreen("Steals index page");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_steals_heist, container, false);
        init(view);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void init(View view) {
        tabHost = (TabHost) view.findViewById(android.R.id.tabhost);
        pager = (ViewPager) view.findViewById(R.id.pager);
        
        // Tabs are built before the pager because the pager's page listener calls
        // tabHost.setCurrentTab.
        setupTabs(view);
        setupPager();
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
    }

    private void setupPager() {
        // The index order here must match the tab order in setupTabs: 0 Steals, 1 Heist, 2 Ice
        // Monkey.
        final List<BaseFragment> fragments = new ArrayList<BaseFragment>();
        fragments.add(new StealsFragment());
        fragments.add(new HeistFragment());
        fragments.add(new IceMonkeyFragment());

        // Uses the child fragment manager because the pages are nested inside this fragment.
        pager.setAdapter(new StealsHeistAdapter(getChildFragmentManager(), fragments));
        pager.setOnPageChangeListener(this);
    }
    
    private void setupTabs(View view) {
        // TabHost.setup() must be called before addTab when the TabHost is not hosted by a
        // TabActivity.
        tabHost.setup();
        tabHost.addTab(newTab(view, FRAGMENT_TAG_STEALS, R.string.steals));
        tabHost.addTab(newTab(view, FRAGMENT_TAG_HEIST, R.string.heist));
        tabHost.addTab(newTab(view, FRAGMENT_TAG_ICE_MONKEY, R.string.ice_monkey));
        tabHost.setOnTabChangedListener(this);
        // Turning off splitting stops two fingers from pressing two tabs at once.
        setMotionEventSplittingEnabled(tabHost, false);
    }
    
    private TabHost.TabSpec newTab(View view, String tag, int label) {
        // The tab label is upper-cased before the indicator view is inflated.
        View indicatorView = Utils.inflateIndicator(view.getContext(), tabHost, getText(label)
                .toString().toUpperCase());
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
        tabSpec.setIndicator(indicatorView);
        tabSpec.setContent(new EmptyTabContent(view.getContext()));
        return tabSpec;
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setMotionEventSplittingEnabled(TabHost tabHost, boolean isEnabled) {
        // setMotionEventSplittingEnabled exists only from Honeycomb onward, so older devices skip
        // the call.
        if (Utils.hasHoneycomb()) {
            tabHost.getTabWidget().setMotionEventSplittingEnabled(isEnabled);
        }
    }
    
    class EmptyTabContent implements TabHost.TabContentFactory {
        private final Context context;

        public EmptyTabContent(Context context) {
            this.context = context;
        }

        @Override
        public View createTabContent(final String tag) {
            // The tab content is an empty view with zero minimum size. The real content lives in
            // the pager.
            View v = new View(context);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    public class StealsHeistAdapter extends FragmentPagerAdapter {

        private List<BaseFragment> fragments;

        public StealsHeistAdapter(final FragmentManager fm, final List<BaseFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(final int pos) {
            // Returns the same fragment instances that setupPager created, one per position.
            return fragments.get(pos);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int pos) {
        tabHost.setCurrentTab(pos);
        
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onTabChanged(String tag) {
        int pos = tabHost.getCurrentTab();
        pager.setCurrentItem(pos);
        // Tags are compared case-insensitively. Selecting Heist also logs a button-press event
        // before its screen is reported.
        if (tag.equalsIgnoreCase(FRAGMENT_TAG_STEALS)) {
            GAUtils.pushScreen("Steals index page");
        }
        if (tag.equalsIgnoreCase(FRAGMENT_TAG_HEIST)) {
            GAUtils.pushUiActionEvent("buttonPress", "Heist");
            GAUtils.pushScreen("Heists index page");
        }
        if (tag.equalsIgnoreCase(FRAGMENT_TAG_ICE_MONKEY)) {
            GAUtils.pushScreen("Ice Monkey index page");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (tabHost != null) {
            // Stores the current tab's tag under "tab", the same key that readArgs looks up in the
            // arguments.
            outState.putString("tab", tabHost.getCurrentTabTag());
        }
    }
    
    @Override
    protected void readArgs(Bundle args, Bundle savedInstanceState) {
        super.readArgs(args, savedInstanceState);
        if (args != null) {
            String tab = args.getString("tab");
            if (!TextUtils.isEmpty(tab)) {
                // Relies on init having already set tabHost. The tag must be one of the three
                // FRAGMENT_TAG_* values.
                tabHost.setCurrentTabByTag(tab);
            }
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The lookup rebuilds the tag FragmentPagerAdapter gives its pages, using the tab index as
        // the position. For example, pager id 42 and tab 1 give "android:switcher:42:1".
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to the page the pager adapter added for the current tab; if none
        // is found under its tag nothing is forwarded.
        Fragment f = getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + tabHost.getCurrentTab());
        if (f != null) {
            f.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    @Override
    protected int getTitle() {
        // The screen title is always the daily_steals string, whichever tab is selected.
        return R.string.daily_steals;
    }

    @Override
    public int getMenuId() {
        return R.string.deals;
    }

}
