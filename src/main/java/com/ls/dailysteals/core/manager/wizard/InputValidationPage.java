package com.ls.dailysteals.core.manager.wizard;

import co.juliansuarez.libwizardpager.wizard.model.ModelCallbacks;
import co.juliansuarez.libwizardpager.wizard.model.Page;

/**
 * A page whose fragment checks the user's input. The page counts as completed only while that
 * input is valid; the flag lives in page data, false until the fragment reports otherwise.
 */
public abstract class InputValidationPage extends Page {

	private static final String INPUT_VALID = "input.valid";

	protected InputValidationPage(ModelCallbacks callbacks, String title) {
		super(callbacks, title);
	}

	public boolean isInputValid() {
		return mData.getBoolean( INPUT_VALID, false );
	}

	/**
	 * Listeners are told, so the wizard can open or close the way to the next page.
	 */
	public void setIsInputValid( boolean valid ) {
		mData.putBoolean( INPUT_VALID, valid );
		notifyDataChanged();
	}

	@Override
	public boolean isCompleted() {
		return isInputValid();
	}

}
