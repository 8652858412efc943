// Stand-in for the ModelCallbacks interface of the app's fork of the WizardPager library
// (co.juliansuarez.libwizardpager), which no registry serves. Written from the app's callers.
package co.juliansuarez.libwizardpager.wizard.model;

/**
 * Told by the pages when their data or the page tree changes. The wizard model implements it and
 * hands each call on to its registered listeners.
 */
public interface ModelCallbacks {

    void onPageDataChanged(Page page);

    void onPageTreeChanged();

    void onTreeDataChanged(Page page);

    <T extends Page> T findByKey(String key);
}
