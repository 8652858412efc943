/*
 * Binds one wizard Page, found by a key argument, to a layout that a subclass supplies.
 * newInstance creates the named subclass with the key in its arguments. onAttach captures the host
 * activity as PageFragmentCallbacks, and onCreate then uses it to resolve the Page. Subclasses
 * move data between their views and the Page: fillData runs before each save and restoreData after
 * a state restore. Views are built by inflating the subclass layout into the container of a shared
 * wrapper layout.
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
import com.ls.dailysteals.ui.menu.MenuFilter;

public abstract class WizardFragment extends RestfulFragment {

    protected static final String ARG_KEY = "key";

    private String key;

    private Page page;

    protected PageFragmentCallbacks pageCallbacks;

    /**
     * Creates the class named by fragmentName with the key stored under ARG_KEY. A name that does
     * not produce a WizardFragment fails with ClassCastException instead of returning a wrong
     * type.
     */
    public static WizardFragment newInstance(String fragmentName, String key) {
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);

        Fragment fragment = Fragment.instantiate(DSApplication.getAppContext(), fragmentName, args);
        if (!(fragment instanceof WizardFragment)) {
            throw new ClassCastException("Fragment must extend WizardFragment");
        }

        return (WizardFragment) fragment;
    }

    public Page getData() {
        return page;
    }

    /**
     * Resolves any other page through the host activity's callbacks, so it works only while the
     * fragment is attached.
     */
    public Page getData(String pageKey) {
        return pageCallbacks.onGetPage(pageKey);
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
            // This needs onAttach to have set pageCallbacks, so whenever arguments are present the
            // host activity must implement PageFragmentCallbacks.
            page = pageCallbacks.onGetPage(key);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view;

        final View rootContentView = getRootContentView(inflater, container);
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

        // Restores only when a Page exists and there is saved state, so a first creation never
        // calls restoreData.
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
            // fillData runs first so the Page holds the current view values before it saves
            // itself.
            fillData();
            getData().save();
        }
    }

    /**
     * A subclass can override this to return null and drop the wrapper layout.
     */
    protected View getRootContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_wizard, container, false);
    }

    @Override
    protected MenuFilter getMenuFilter() {
        // Removes the shopping cart item from the options menu on wizard screens.
        final MenuFilter result = new MenuFilter();
        result.addTarget(R.menu.shopping_cart, MenuFilter.REMOVE);

        return result;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof PageFragmentCallbacks) {
            pageCallbacks = (PageFragmentCallbacks) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Dropped so the detached fragment no longer holds the activity. getData(String) cannot be
        // used after this point.
        pageCallbacks = null;
    }

    protected abstract int getContentView();

    protected abstract void restoreData();

    protected abstract void fillData();

}
