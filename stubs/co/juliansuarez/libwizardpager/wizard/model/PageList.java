// Stand-in for the PageList class of the app's fork of the WizardPager library
// (co.juliansuarez.libwizardpager), which no registry serves. Written from the app's callers.
package co.juliansuarez.libwizardpager.wizard.model;

import java.util.ArrayList;

/**
 * The root pages of a wizard, in the order they appear.
 */
public class PageList extends ArrayList<Page> {

    /**
     * Searches every page, also those not shown now; null when no page has the key.
     */
    Page findByKey(String key) {
        for (Page page : this) {
            if (page.getKey().equals(key)) {
                return page;
            }
        }
        return null;
    }

    void flattenCurrentPageSequence(ArrayList<Page> dest) {
        for (Page page : this) {
            page.flattenCurrentPageSequence(dest);
        }
    }
}
