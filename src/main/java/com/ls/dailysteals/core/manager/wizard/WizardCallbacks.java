package com.ls.dailysteals.core.manager.wizard;

import co.juliansuarez.libwizardpager.wizard.model.AbstractWizardModel;

/**
 * Implemented by the wizard's host activity, so its pages can reach the model.
 */
public interface WizardCallbacks {

	AbstractWizardModel onGetModel();

}
