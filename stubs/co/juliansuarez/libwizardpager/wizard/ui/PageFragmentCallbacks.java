// Stand-in for the PageFragmentCallbacks interface of the app's fork of the WizardPager library
// (co.juliansuarez.libwizardpager), which no registry serves. Written from the app's callers.
package co.juliansuarez.libwizardpager.wizard.ui;

import co.juliansuarez.libwizardpager.wizard.model.Page;

/**
 * Implemented by the activity that hosts a wizard's page fragments.
 */
public interface PageFragmentCallbacks {

    Page onGetPage(String key);

    void onEditPageAfterReview(String key);
}
