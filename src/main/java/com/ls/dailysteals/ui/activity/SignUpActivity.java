/*
 * Supplies SignUpFragment as the main fragment class BaseFragmentActivity obtains through
 * getMainFragment.
 */
package com.ls.dailysteals.ui.activity;

import com.ls.dailysteals.ui.fragment.BaseFragment;
import com.ls.dailysteals.ui.fragment.SignUpFragment;

public class SignUpActivity extends BaseFragmentActivity {
	@Override
	protected Class<? extends BaseFragment> getMainFragment() {
		return SignUpFragment.class;
	}
}
