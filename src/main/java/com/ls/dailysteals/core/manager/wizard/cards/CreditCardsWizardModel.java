package com.ls.dailysteals.core.manager.wizard.cards;

import android.content.Context;

import co.juliansuarez.libwizardpager.wizard.model.AbstractWizardModel;
import co.juliansuarez.libwizardpager.wizard.model.PageList;

import com.ls.dailysteals.core.manager.wizard.WizardKeys;

/**
 * The model behind the Add Credit Card wizard: the card, its billing address, then the options.
 */
public class CreditCardsWizardModel extends AbstractWizardModel {

	public CreditCardsWizardModel( Context context ) {
		super( context, null );
	}

	@Override
	protected PageList onNewRootPageList( Object data ) {
		PageList pageList = new PageList();

		// The order of adds here is the order the pages appear in the wizard. The options page
		// must stay last: the activity treats the last page as the one that finishes.
		pageList.add( new NewCreditCardPage( this, WizardKeys.CARD_OWNER_INFO )
				.setRequired( true ) );

		pageList.add( new BillingAddressPage( this, WizardKeys.BILLING_ADDRESS )
				.setRequired( true ) );

		pageList.add( new CreditCardOptionsPage( this, WizardKeys.CARD_OPTIONS ) );

		return pageList;
	}

}
