/*
 * Supplies OrdersFragment as the main fragment class BaseFragmentActivity obtains through
 * getMainFragment.
 */
package com.ls.dailysteals.ui.activity;

import com.ls.dailysteals.ui.fragment.BaseFragment;
import com.ls.dailysteals.ui.fragment.OrdersFragment;

public class OrdersActivity extends BaseFragmentActivity {
	@Override
	protected Class<? extends BaseFragment> getMainFragment() {
		return OrdersFragment.class;
	}

}
