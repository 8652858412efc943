/*
 * Wizard page for the card's billing address: it keeps the Address in the page's data bundle. It
 * builds a WizardFragment that hosts BillingAddressFragment under this page's key. Completion
 * follows the inherited input-valid flag, not whether an address has been set.
 */
package com.ls.dailysteals.core.manager.wizard.cards;

import android.support.v4.app.Fragment;

import co.juliansuarez.libwizardpager.wizard.model.ModelCallbacks;
import co.juliansuarez.libwizardpager.wizard.model.ReviewItem;

import com.ls.dailysteals.core.manager.wizard.InputValidationPage;
import com.ls.dailysteals.core.rest.resource.element.Address;
import com.ls.dailysteals.ui.fragment.BillingAddressFragment;
import com.ls.dailysteals.ui.fragment.WizardFragment;

import java.util.ArrayList;

/**
 * The card's billing address, kept under "address" in page data. Null until the fragment has
 * filled it.
 */
public class BillingAddressPage extends InputValidationPage {

	private static final String ADDRESS = "address";

	public BillingAddressPage(ModelCallbacks callbacks, String title) {
		super(callbacks, title);
	}

	public Address getAddress() {
		return mData.getParcelable( ADDRESS );
	}

	/**
	 * Stores the address without notifying listeners; only setIsInputValid notifies, so the
	 * wizard's state changes through that flag alone.
	 */
	public void setAddress( Address address ) {
		mData.putParcelable( ADDRESS, address );
	}

	@Override
	public Fragment createFragment() {
		return WizardFragment.newInstance( BillingAddressFragment.class.getName(), getKey() );
	}

	/**
	 * Adds nothing, so this page contributes no review items.
	 */
	@Override
	public void getReviewItems(ArrayList<ReviewItem> dest) {
	}

}
