package com.ls.dailysteals.core.manager.wizard;

/**
 * Page keys of the wizards. A page's key is also its title, shown in the step strip, so each must
 * be distinct.
 */
public class WizardKeys {

	// checkout
	public static final String CARDS = "Credit card";
	public static final String CHECKOUT_PROMO_CODE = "Promo code";
	public static final String ORDER = "Order";
	public static final String ORDER_SUMMARY = "Order summary";
	public static final String CHECKOUT_CONFIRMATION = "Confirmation";

	// new credit card
	public static final String CARD_OWNER_INFO = "Card owner";
	public static final String BILLING_ADDRESS = "Billing address";
	public static final String CARD_OPTIONS = "Card options";

}
