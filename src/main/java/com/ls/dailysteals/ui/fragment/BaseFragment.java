/*
 * Base for the app's fragments. onAttach requires a host that is a BaseFragmentActivity
 * implementing FragmentCallbacks, takes the activity's UiEngine or a local toast-only fallback,
 * and registers as a dialog-button observer; onDetach undoes these steps. onViewCreated reads the
 * arguments and then calls findViews before initViews. A fragment tagged TAG_MAIN sets the title
 * and standard navigation and rebuilds the menu once its activity is created. The menu adds cart
 * and settings entries unless a MenuFilter removes them, and each item's ActionProvider goes to
 * onAttachAction. The user-visible hint is kept across recreation through the saved state.
 */
package com.ls.dailysteals.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.ls.dailysteals.R;
import com.ls.dailysteals.ui.activity.BaseFragmentActivity;
import com.ls.dailysteals.ui.menu.MenuFilter;
import com.ls.dailysteals.util.UiEngine;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public abstract class BaseFragment extends SherlockFragment implements ActionBar.OnNavigationListener,
		PullToRefreshAttacher.OnRefreshListener, BaseDialogFragment.Observer {

	public static interface FragmentCallbacks {
		public boolean setMainFragment(Class<? extends BaseFragment> clazz);

		public boolean setMainFragment(Class<? extends BaseFragment> clazz, Bundle args, boolean addToBackStack);
	}

	public final static String TAG_MAIN = "MAIN";

	private BaseFragmentActivity activity;

	protected UiEngine uiEngine;

	protected FragmentCallbacks callbacks;

	private static final String IS_VISIBLE_TO_USER = "is.visible.to.user";
	private boolean isVisibleToUser;

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Falls back to the activity intent's extras when the fragment has no arguments; readArgs
		// gets null when neither exists.
		final Bundle args = getArguments() != null ? getArguments() : getActivity().getIntent().getExtras();
		readArgs(args, savedInstanceState);
		initView(view, savedInstanceState);
	}

	protected abstract void initViews(View view, Bundle savedInstanceState);

	private void initView(View view, Bundle savedInstanceState) {
		findViews(view);
		initViews(view, savedInstanceState);
	}

	protected void findViews(View view) {

	}

	protected boolean hasMainOptionActions() {
		return true;
	}

	protected BaseFragmentActivity getBaseActivity() {
		return activity;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		if (hasMainOptionActions()) {
			onCreateActionMenu(menu, inflater);
			onCreateSettingsMenu(menu, inflater);
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Restored in onCreate, so isVisibleToUser() keeps its value after the fragment is
		// recreated.
		outState.putBoolean(IS_VISIBLE_TO_USER, isVisibleToUser);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		if (savedInstanceState != null) {
			isVisibleToUser = savedInstanceState.getBoolean(IS_VISIBLE_TO_USER);
		}
	}

	@Override
	public void onButtonClicked(Bundle payload, int flagType) {
	}

	protected boolean isVisibleToUser() {
		return isVisibleToUser;
	}

	public void setUserVisibleHint(boolean isVisibleToUser) {
		this.isVisibleToUser = isVisibleToUser;
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Menu options aren't added while the menu is open.
	 * 
	 * @param actionMenu
	 * @param inflater
	 */
	protected void onCreateActionMenu(Menu actionMenu, MenuInflater inflater) {
		// menu options wouldn't added if Menu is open
		if (getBaseActivity().getMenu().isClosed()) {
			MenuFilter filter = getMenuFilter();
			// When there is no filter the menu is always inflated; when filter.remove returns true
			// for this menu id, the menu is left out.
			if (filter == null || !filter.remove(R.menu.shopping_cart)) {
				inflater.inflate(R.menu.shopping_cart, actionMenu);
			}

			// Scans every item in the menu, including items added before this call, not only the
			// cart entries.
			attachActions(actionMenu);
		}
	}

	protected void onCreateSettingsMenu(Menu settingsMenu, MenuInflater inflater) {
		MenuFilter filter = getMenuFilter();
		if (filter == null || !filter.remove(R.menu.settings)) {
			inflater.inflate(R.menu.settings, settingsMenu);
		}
	}

	protected void invalidateOptionsMenu() {
		activity.supportInvalidateOptionsMenu();
	}

	private void attachActions(Menu menu) {
		final int count = menu.size();

		for (int i = 0; i < count; i++) {
			MenuItem menuItem = menu.getItem(i);

			ActionProvider action = menuItem.getActionProvider();

			if (action != null) {
				onAttachAction(action);
			}
		}
	}

	protected void onAttachAction(ActionProvider action) {

	}

	protected MenuFilter getMenuFilter() {
		return null;
	}

	@Override
	public void onAttach(Activity activity) {
		// These checks run before super.onAttach, so an unsuitable host fails at once, with
		// IllegalStateException here and ClassCastException below.
		if (!(activity instanceof BaseFragmentActivity)) {
			throw new IllegalStateException(getClass().getSimpleName()
					+ " must be attached to a BaseFragmentActivity.");
		}

		this.activity = (BaseFragmentActivity) activity;

		if (!(activity instanceof FragmentCallbacks)) {
			throw new ClassCastException("Activity must implement fragment's callbacks");
		}
		callbacks = (FragmentCallbacks) activity;

		// uiEngine is never null after attaching, so showToast can call it without a check.
		if (activity instanceof UiEngine) {
			uiEngine = (UiEngine) activity;
		}
		else {
			/* stub to prevent NullPo exceptions */
			uiEngine = new DefaultUiEngine();
		}
		
		if (activity instanceof BaseDialogFragment.Observable) {
			((BaseDialogFragment.Observable) activity).registerObserver(this);
		}

		// Called last, after all fields are set.
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		callbacks = null;
		this.activity = null;
		
		// Called before super.onDetach, so getActivity() still returns the host and the observer
		// can be unregistered.
		final Activity activity = getActivity();
		if (activity instanceof BaseDialogFragment.Observable) {
			((BaseDialogFragment.Observable) activity).unregisterObserver(this);
		}
		
		super.onDetach();
	}

	@Override
	public void onRefreshStarted(View view) {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (isMain()) {
			setTitle();
			setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			invalidateOptionsMenu();
		}
	}

	protected void readArgs(Bundle args, Bundle savedInstanceState) {

	}

	private void setTitle() {
		final int titleRes = getTitle();
		// The default of -1 leaves the activity title unchanged; only a positive resource id is
		// applied.
		if (titleRes > 0) {

			activity.setTitle(titleRes);
		}
	}

	protected int getTitle() {
		return -1;
	}

	private boolean isMain() {
		return getTag() != null && getTag().equals(TAG_MAIN);
	}

	public int getContainerId() {
		// Needs the view to be attached to a parent ViewGroup.
		return ((ViewGroup) getView().getParent()).getId();
	}

	protected void setNavigationMode(int mode) {
		final ActionBar bar = activity.getSupportActionBar();

		switch (mode) {
		case ActionBar.NAVIGATION_MODE_STANDARD:
			bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			// Clears the list adapter and callbacks so that no list navigation stays attached.
			bar.setListNavigationCallbacks(null, null);
			break;
		case ActionBar.NAVIGATION_MODE_LIST:
			// onAttachNavigationMode runs only when switching into list mode, so repeated calls
			// don't attach it again.
			if (bar.getNavigationMode() != ActionBar.NAVIGATION_MODE_LIST) {
				onAttachNavigationMode(bar, mode);
			}

			break;
		default:
			break;
		}
	}

	protected void onAttachNavigationMode(ActionBar bar, int mode) {

	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// By default a navigation selection is not handled.
		return false;
	}

	protected void showToast(String msg) {
		uiEngine.showToast(msg);
	}

	private class DefaultUiEngine implements UiEngine {

		@Override
		public void showToast(final String msg) {

			// Skipped once removed from the activity, since getActivity() would no longer give a
			// context for the toast.
			if (isAdded()) {

				// Toast centred on screen with short duration.
				Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}

		@Override
		public void onEvent(int what, View view, String msg, boolean show) {

		}

		@Override
		public void setRefreshing(boolean isRefreshing) {

		}

		@Override
		public void setRefreshingText(CharSequence text, boolean isPull) {

		}

		@Override
		public void setRefreshable(boolean refreshable) {

		}

		@Override
		public void addRefreshableView(View refreshableView, PullToRefreshAttacher.OnRefreshListener listener) {

		}
	}
}
