/*
 * Supplies ShoppingCartFragment as the main fragment class that BaseFragmentActivity obtains
 * through getMainFragment.
 */
package com.ls.dailysteals.ui.activity;

import com.ls.dailysteals.ui.fragment.BaseFragment;
import com.ls.dailysteals.ui.fragment.ShoppingCartFragment;

public class ShoppingCartActivity extends BaseFragmentActivity {
    @Override
    protected Class<? extends BaseFragment> getMainFragment() {
        return ShoppingCartFragment.class;
    }
}
