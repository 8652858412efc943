// Stand-in for the AbstractWizardModel class of the app's fork of the WizardPager library
// (co.juliansuarez.libwizardpager), which no registry serves. Written from the app's callers.
package co.juliansuarez.libwizardpager.wizard.model;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a wizard's pages, built once by the subclass from the data handed to the constructor, and
 * passes every change the pages report on to the registered listeners.
 */
public abstract class AbstractWizardModel implements ModelCallbacks {

    protected Context mContext;

    private List<ModelCallbacks> mListeners = new ArrayList<ModelCallbacks>();

    private PageList mRootPageList;

    public AbstractWizardModel(Context context, Object data) {
        mContext = context;
        mRootPageList = onNewRootPageList(data);
    }

    /**
     * Builds the root pages, in wizard order, from the constructor's data.
     */
    protected abstract PageList onNewRootPageList(Object data);

    @Override
    public void onPageDataChanged(Page page) {
        // A copy is walked, since a listener may register or unregister listeners while it runs.
        for (ModelCallbacks listener : new ArrayList<ModelCallbacks>(mListeners)) {
            listener.onPageDataChanged(page);
        }
    }

    @Override
    public void onPageTreeChanged() {
        for (ModelCallbacks listener : new ArrayList<ModelCallbacks>(mListeners)) {
            listener.onPageTreeChanged();
        }
    }

    @Override
    public void onTreeDataChanged(Page page) {
        for (ModelCallbacks listener : new ArrayList<ModelCallbacks>(mListeners)) {
            listener.onTreeDataChanged(page);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Page> T findByKey(String key) {
        return (T) mRootPageList.findByKey(key);
    }

    public void registerListener(ModelCallbacks listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterListener(ModelCallbacks listener) {
        mListeners.remove(listener);
    }

    /**
     * The pages shown now, in order; a page may leave itself out.
     */
    public List<Page> getCurrentPageSequence() {
        ArrayList<Page> flattened = new ArrayList<Page>();
        mRootPageList.flattenCurrentPageSequence(flattened);
        return flattened;
    }

    /**
     * One entry per root page, under its key: a copy of the page's data. The pages' own save() is
     * left to their fragments.
     */
    public Bundle save() {
        Bundle bundle = new Bundle();
        for (Page page : mRootPageList) {
            bundle.putBundle(page.getKey(), new Bundle(page.mData));
        }
        return bundle;
    }

    /**
     * Puts saved data back into the existing pages; keys of pages this model lacks are skipped.
     */
    public void load(Bundle savedValues) {
        if (savedValues == null) {
            return;
        }
        for (String key : savedValues.keySet()) {
            Page page = mRootPageList.findByKey(key);
            Bundle data = savedValues.getBundle(key);
            if (page != null && data != null) {
                page.resetData(data);
            }
        }
    }
}
