/*
 * Activity whose main fragment is ChangeAccountDetailsFragment; all hosting, drawer and refresh
 * behaviour comes from BaseFragmentActivity.
 */
package com.ls.dailysteals.ui.activity;

import com.ls.dailysteals.ui.fragment.BaseFragment;
import com.ls.dailysteals.ui.fragment.ChangeAccountDetailsFragment;

public class ChangeAccountDetailsActivity extends BaseFragmentActivity {

    @Override
    protected Class<? extends BaseFragment> getMainFragment() {
        return ChangeAccountDetailsFragment.class;
    }
}
