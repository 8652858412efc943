/*
 * Gives ListDetailsFragment screens the same wizard-page binding as a plain wizard step. A static
 * factory creates a subclass by name with a page key argument. onAttach keeps the host activity
 * both as PageFragmentCallbacks, which onCreate uses to look up the Page, and as WizardCallbacks
 * for subclasses. Subclass hooks copy the views into the Page before it is saved with the instance
 * state, and fill the views back in after a restore. The final onCreateView nests the subclass
 * layout inside a shared wrapper.
 */
package com.ls.dailysteals.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.juliansuarez.libwizardpager.wizard.model.Page;
import co.juliansuarez.libwizardpager.wizard.ui.PageFragmentCallbacks;

import com.ls.dailysteals.R;
import com.ls.dailysteals.core.app.DSApplication;
import com.ls.dailysteals.core.manager.wizard.WizardCallbacks;
import com.ls.dailysteals.ui.menu.MenuFilter;

public abstract class WizardListFragment extends ListDetailsFragment {

    protected static final String ARG_KEY = "key";

    private String key;

    private Page page;

    protected PageFragmentCallbacks pageCallbacks;
    /**
     * Set only when the host activity implements WizardCallbacks and cleared on detach, so
     * subclasses must check it for null before use.
     */
    protected WizardCallbacks modelCallbacks;


    /**
     * Creates the named class with the key under ARG_KEY. A class that is not a WizardListFragment
     * raises ClassCastException.
     */
    public static WizardListFragment newInstance(String fragmentName, String key) {
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);

        Fragment fragment = Fragment.instantiate(DSApplication.getAppContext(), fragmentName, args);
        if (!(fragment instanceof WizardListFragment)) {
            throw new ClassCastException("Fragment must extend WizardListFragment");
        }

        return (WizardListFragment) fragment;
    }

    protected Page getData() {
        return page;
    }

    protected boolean hasData() {
        return page != null;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            key = args.getString(ARG_KEY);
            // pageCallbacks must already be set by onAttach: whenever arguments exist, the host
            // has to implement PageFragmentCallbacks.
            page = pageCallbacks.onGetPage(key);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view;

        final View rootContentView = getRootView(inflater, container);
        if (rootContentView != null) {
            View.inflate(getBaseActivity(), getContentView(), (ViewGroup) rootContentView.findViewById(R.id.container));
            view = rootContentView;
        } else {
            view = inflater.inflate(getContentView(), container, false);
        }

        return view;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Skipped on a first creation, which has no saved state, and when no Page was found for
        // the key.
        if (hasData() && savedInstanceState != null) {
            restoreData();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        saveData();
    }

    private void saveData() {
        if (hasData()) {
            // Order matters: the views are copied into the Page first, then the Page persists
            // itself.
            fillData();
            getData().save();
        }
    }

    protected View getRootView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_wizard, container, false);
    }

    @Override
    protected MenuFilter getMenuFilter() {
        final MenuFilter result = new MenuFilter();
        // Hides the shopping cart action while the wizard is shown.
        result.addTarget(R.menu.shopping_cart, MenuFilter.REMOVE);

        return result;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof PageFragmentCallbacks) {
            pageCallbacks = (PageFragmentCallbacks) activity;
        }

        if (activity instanceof WizardCallbacks) {
            modelCallbacks = (WizardCallbacks) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Both activity references are dropped so the detached fragment no longer holds the
        // activity.
        pageCallbacks = null;
        modelCallbacks = null;
    }

    protected abstract int getContentView();

    protected abstract void restoreData();

    protected abstract void fillData();

}
