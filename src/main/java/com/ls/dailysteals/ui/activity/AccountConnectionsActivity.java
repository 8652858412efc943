/*
 * Shows account connections by returning AccountConnectionsFragment as the main fragment class
 * that BaseFragmentActivity asks for.
 */
package com.ls.dailysteals.ui.activity;

import com.ls.dailysteals.ui.fragment.AccountConnectionsFragment;
import com.ls.dailysteals.ui.fragment.BaseFragment;

public class AccountConnectionsActivity extends BaseFragmentActivity {

    @Override
    protected Class<? extends BaseFragment> getMainFragment() {
        return AccountConnectionsFragment.class;
    }

}
