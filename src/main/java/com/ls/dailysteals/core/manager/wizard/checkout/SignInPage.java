/*
 * Wizard step whose completion mirrors the shared ValidateAuthData.signedIn flag; it stores no
 * data and adds no review items. Once the user is signed in, it drops out of the flattened page
 * sequence.
 */
package com.ls.dailysteals.core.manager.wizard.checkout;

import android.support.v4.app.Fragment;

import co.juliansuarez.libwizardpager.wizard.model.ModelCallbacks;
import co.juliansuarez.libwizardpager.wizard.model.Page;
import co.juliansuarez.libwizardpager.wizard.model.ReviewItem;

import com.ls.dailysteals.ui.fragment.SignInFragment;
import com.ls.dailysteals.ui.fragment.WizardFragment;

import java.util.ArrayList;

public class SignInPage extends Page {

	public SignInPage(ModelCallbacks callbacks, String title) {
		super(callbacks, title);
	}

	@Override
	public Fragment createFragment() {
		return WizardFragment.newInstance( SignInFragment.class.getName(), getKey() );
	}

	@Override
	public void getReviewItems(ArrayList<ReviewItem> dest) {
	}
	
	@Override
	public void save() {
	}
	
	@Override
	public boolean isCompleted() {
		return ValidateAuthData.signedIn;
	}
	
	@Override
	public void flattenCurrentPageSequence( ArrayList<Page> dest ) {
		if (!isCompleted()) {
			super.flattenCurrentPageSequence(dest);
		}
	}
	
	@Override
	public void notifyDataChanged() {
		// Asks the model to rebuild the page tree after sign-in, so the sequence is recomputed
		// without this page before the usual change notice.
		if ( isCompleted() ) {
			mCallbacks.onPageTreeChanged();
		}
		super.notifyDataChanged();
	}
}
