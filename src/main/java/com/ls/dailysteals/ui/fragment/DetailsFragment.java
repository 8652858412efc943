/*
 * Base for detail screens: keeps an item id and its position, restores them from saved state or
 * fragment arguments, and offers view lookups that tolerate a missing view and fill empty text
 * with a dash.
 */
package com.ls.dailysteals.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

public abstract class DetailsFragment extends RestfulFragment {
	protected String id;
	protected int position = -1;

	public int getIndex() {
		return position;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("id", id);
		outState.putInt("position", position);
	}

	@Override
	protected void readArgs(Bundle args, Bundle savedInstanceState) {
		// Saved state wins, arguments fill only what is still missing, and position falls back to
		// 0, so arguments with position 3 and no saved state give 3.
		super.readArgs(args, savedInstanceState);
		if (savedInstanceState != null) {
			id = savedInstanceState.getString("id");
			position = savedInstanceState.getInt("position", -1);
		}// end if
		if (args != null) {
			if (TextUtils.isEmpty(id)) {
				id = args.getString("id");
			}// end if
			if (position == -1) {
				position = args.getInt("position", -1);
			}// end if
		}// end if
		if (position == -1) {
			position = 0;
		}// end if
	}

	protected TextView setText(int id, CharSequence text) {
		TextView tv = (TextView) getView().findViewById(id);
		if (tv != null) {
			if (!TextUtils.isEmpty(text)) {
				tv.setText(text);
			} else {
				tv.setText("-");
			}
		}
		return tv;
	}

	protected final View findViewById(int id) {
		// Negative ids and a missing view both yield null.
		return id < 0 ? null : (getView() == null ? null : getView().findViewById(id));
	}
}
