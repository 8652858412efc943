package com.ls.dailysteals.ui.activity;

import android.support.v4.widget.DrawerLayout;

import com.ls.dailysteals.ui.fragment.BaseFragment;
import com.ls.dailysteals.ui.fragment.StealsHeistFragment;

/**
 * The launcher: the deals tabs first, and the drawer to switch the main fragment. It is declared
 * singleTop, so the "MAIN" intents that navigate up to it reach onNewIntent.
 */
public class HomeActivity extends BaseFragmentActivity {

    @Override
    protected Class<? extends BaseFragment> getMainFragment() {
        return StealsHeistFragment.class;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The base locks the drawer in every activity; here it is the navigation.
        menu.setLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }
}
