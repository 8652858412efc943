/*
 * Shows TextDataFragment as the main fragment and exposes the intent's "type" extra as a
 * ResourceType; that extra must hold an exact constant name, or valueOf throws.
 */
package com.ls.dailysteals.ui.activity;

import com.ls.dailysteals.core.rest.resource.ResourceType;
import com.ls.dailysteals.ui.fragment.BaseFragment;
import com.ls.dailysteals.ui.fragment.TextDataFragment;

public class TextDataActivity extends BaseFragmentActivity {

	@Override
	protected Class<? extends BaseFragment> getMainFragment() {
		return TextDataFragment.class;
	}

	public ResourceType getType() {
		String strType = this.getIntent().getStringExtra("type");
		return ResourceType.valueOf(strType);
	}

}
