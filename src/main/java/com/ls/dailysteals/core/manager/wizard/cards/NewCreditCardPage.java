/*
 * Wizard page holding the card being entered, as a CreditCardSecured parcelable in its data
 * bundle. Its screen is a WizardFragment around NewCreditCardFragment. Whether the page is
 * completed follows only the inherited input-valid flag.
 */
package com.ls.dailysteals.core.manager.wizard.cards;

import android.support.v4.app.Fragment;

import co.juliansuarez.libwizardpager.wizard.model.ModelCallbacks;
import co.juliansuarez.libwizardpager.wizard.model.ReviewItem;

import com.ls.dailysteals.core.manager.wizard.InputValidationPage;
import com.ls.dailysteals.core.rest.resource.card.CreditCardSecured;
import com.ls.dailysteals.ui.fragment.NewCreditCardFragment;
import com.ls.dailysteals.ui.fragment.WizardFragment;

import java.util.ArrayList;

/**
 * The card's owner, number, ccv and expiry, kept under "card" in page data. Null until the
 * fragment has filled it.
 */
public class NewCreditCardPage extends InputValidationPage {

	private static final String CARD = "card";

	public NewCreditCardPage(ModelCallbacks callbacks, String title) {
		super(callbacks, title);
	}

	public CreditCardSecured getCard() {
		return mData.getParcelable( CARD );
	}

	/**
	 * Only stores the card and tells no listener, so set the card before calling setIsInputValid
	 * if listeners are to see it.
	 */
	public void setCard( CreditCardSecured card ) {
		mData.putParcelable( CARD, card );
	}

	@Override
	public Fragment createFragment() {
		return WizardFragment.newInstance( NewCreditCardFragment.class.getName(), getKey() );
	}

	/**
	 * Empty, so the card details never appear among review items.
	 */
	@Override
	public void getReviewItems(ArrayList<ReviewItem> dest) {
	}

}
