/*
 * Supplies NewsletterSubscriptionFragment as the main fragment class that BaseFragmentActivity
 * obtains through getMainFragment.
 */
package com.ls.dailysteals.ui.activity;

import com.ls.dailysteals.ui.fragment.BaseFragment;
import com.ls.dailysteals.ui.fragment.NewsletterSubscriptionFragment;

public class NewsletterSubscriptionActivity extends BaseFragmentActivity {
	@Override
	protected Class<? extends BaseFragment> getMainFragment() {
		return NewsletterSubscriptionFragment.class;
	}
}
