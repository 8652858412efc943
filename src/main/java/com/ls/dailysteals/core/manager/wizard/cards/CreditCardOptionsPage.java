package com.ls.dailysteals.core.manager.wizard.cards;

import android.support.v4.app.Fragment;

import co.juliansuarez.libwizardpager.wizard.model.ModelCallbacks;
import co.juliansuarez.libwizardpager.wizard.model.Page;
import co.juliansuarez.libwizardpager.wizard.model.ReviewItem;

import com.ls.dailysteals.core.rest.resource.card.CreditCardOptions;
import com.ls.dailysteals.ui.fragment.CreditCardOptionsFragment;
import com.ls.dailysteals.ui.fragment.WizardFragment;

import java.util.ArrayList;

/**
 * Last page of the card wizard: whether the card is to be saved on the server. The options are
 * kept under "options" in page data.
 */
public class CreditCardOptionsPage extends Page {

	private static final String OPTIONS = "options";

	public CreditCardOptionsPage(ModelCallbacks callbacks, String title) {
		super(callbacks, title);
	}

	/**
	 * Never null: the wizard reads the options to draw its finish button before the fragment has
	 * set any, so default options are stored on first use.
	 */
	public CreditCardOptions getOptions() {
		CreditCardOptions options = mData.getParcelable( OPTIONS );
		if ( options == null ) {
			options = new CreditCardOptions();
			setOptions( options );
		}
		return options;
	}

	public void setOptions( CreditCardOptions options ) {
		mData.putParcelable( OPTIONS, options );
	}

	@Override
	public Fragment createFragment() {
		return WizardFragment.newInstance( CreditCardOptionsFragment.class.getName(), getKey() );
	}

	@Override
	public void getReviewItems(ArrayList<ReviewItem> dest) {
	}

}
