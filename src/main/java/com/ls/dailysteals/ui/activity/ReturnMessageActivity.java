/*
 * Supplies OrderMessageFragment as the main fragment class that BaseFragmentActivity obtains
 * through getMainFragment.
 */
package com.ls.dailysteals.ui.activity;

import com.ls.dailysteals.ui.fragment.BaseFragment;
import com.ls.dailysteals.ui.fragment.OrderMessageFragment;

public class ReturnMessageActivity extends BaseFragmentActivity {
    @Override
    protected Class<? extends BaseFragment> getMainFragment() {
        return OrderMessageFragment.class;
    }
}
