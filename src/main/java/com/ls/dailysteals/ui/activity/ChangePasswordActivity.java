/*
 * Activity whose main fragment is ChangePasswordFragment; everything else is inherited from
 * BaseFragmentActivity.
 */
package com.ls.dailysteals.ui.activity;

import com.ls.dailysteals.ui.fragment.BaseFragment;
import com.ls.dailysteals.ui.fragment.ChangePasswordFragment;

public class ChangePasswordActivity extends BaseFragmentActivity {

    @Override
    protected Class<? extends BaseFragment> getMainFragment() {
        return ChangePasswordFragment.class;

    }
}
