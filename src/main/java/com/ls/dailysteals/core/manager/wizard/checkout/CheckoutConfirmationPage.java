/*
 * Final checkout step: it shows the confirmation fragment, adds no review items, saves nothing on
 * save(), and only holds a transaction id in the page's data bundle.
 */
package com.ls.dailysteals.core.manager.wizard.checkout;

import android.support.v4.app.Fragment;

import co.juliansuarez.libwizardpager.wizard.model.ModelCallbacks;
import co.juliansuarez.libwizardpager.wizard.model.Page;
import co.juliansuarez.libwizardpager.wizard.model.ReviewItem;

import com.ls.dailysteals.ui.fragment.CheckoutConfirmationFragment;
import com.ls.dailysteals.ui.fragment.WizardFragment;

import java.util.ArrayList;

public class CheckoutConfirmationPage extends Page {

	protected CheckoutConfirmationPage(ModelCallbacks callbacks, String title) {
		super(callbacks, title);		
	}

	@Override
	public Fragment createFragment() {	    
		return WizardFragment.newInstance(CheckoutConfirmationFragment.class.getName(), getKey());
	}

	@Override
	public void getReviewItems(ArrayList<ReviewItem> dest) {
	}

	@Override
	public void save() {
		// we have nothing to save here
	}
	
	public String getTransactionId() {
		// Returns null until setTransactionId has stored a value under the "_" key.
		return mData.getString( "_" );
	}
	
	public void setTransactionId( String id ) {
		mData.putString( "_", id );
	}
	
}
