/*
 * Base for dialogs that report button presses to their host activity. onAttach keeps the activity
 * as DialogCallbacks only if it implements that interface, and onDetach clears it, so
 * dialogCallbacks is null while detached or under any other host. The flag constants tell which
 * button or list was used, and Observable and Observer let an activity pass those clicks on to
 * fragments.
 */
package com.ls.dailysteals.ui.fragment;

import android.app.Activity;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;

public abstract class BaseDialogFragment extends SherlockDialogFragment {

	public static final String KEY_TAG = "dialog";
	public static final int POSITIVE_FLAG = 111223;
	public static final int NEGATIVE_FLAG = POSITIVE_FLAG + 1;
	public static final int LIST_FLAG = POSITIVE_FLAG + 2;

	protected DialogCallbacks dialogCallbacks;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		if (activity instanceof DialogCallbacks) {
			this.dialogCallbacks = (DialogCallbacks)activity;
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();

		this.dialogCallbacks = null;
	}

	public static interface DialogCallbacks {

		void notifySetButtonClicked(Bundle payload, int flagType);
	}

	public static interface Observable {

		void registerObserver(Observer observer);
		void unregisterObserver(Observer observer);
	}

	public static interface Observer {

		void onButtonClicked(Bundle payload, int flagType);
	}
}
