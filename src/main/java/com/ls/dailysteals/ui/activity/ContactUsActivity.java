/*
 * Shows the contact screen by naming ContactUsFragment as the main fragment of the shared fragment
 * activity.
 */
package com.ls.dailysteals.ui.activity;

import com.ls.dailysteals.ui.fragment.BaseFragment;
import com.ls.dailysteals.ui.fragment.ContactUsFragment;

public class ContactUsActivity extends BaseFragmentActivity {

    @Override
    protected Class<? extends BaseFragment> getMainFragment() {
        return ContactUsFragment.class;
    }

}
