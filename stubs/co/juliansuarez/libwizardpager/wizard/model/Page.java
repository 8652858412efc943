// Stand-in for the Page class of the app's fork of the WizardPager library
// (co.juliansuarez.libwizardpager), which no registry serves. Written from the app's callers.
package co.juliansuarez.libwizardpager.wizard.model;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

/**
 * One step of a wizard. The title is also the page's key; the page's values live in mData, which
 * the model saves and restores.
 */
public abstract class Page {

    protected ModelCallbacks mCallbacks;

    protected Bundle mData = new Bundle();

    private String mTitle;

    private boolean mRequired = false;

    protected Page(ModelCallbacks callbacks, String title) {
        mCallbacks = callbacks;
        mTitle = title;
    }

    public String getKey() {
        return mTitle;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isRequired() {
        return mRequired;
    }

    public Page setRequired(boolean required) {
        mRequired = required;
        return this;
    }

    /**
     * A page with nothing to fill in counts as done.
     */
    public boolean isCompleted() {
        return true;
    }

    public abstract Fragment createFragment();

    public abstract void getReviewItems(ArrayList<ReviewItem> dest);

    /**
     * Moves the page's own fields into mData; a page without such fields has nothing to do.
     */
    public void save() {
    }

    /**
     * Adds the pages of this step that are shown now; a plain page is always shown.
     */
    public void flattenCurrentPageSequence(ArrayList<Page> dest) {
        dest.add(this);
    }

    public void notifyDataChanged() {
        mCallbacks.onPageDataChanged(this);
    }

    public void notifyTreeDataChanged() {
        mCallbacks.onTreeDataChanged(this);
    }

    /**
     * Puts restored values back into this page, keeping the same Bundle object.
     */
    void resetData(Bundle data) {
        mData.clear();
        mData.putAll(data);
    }
}
