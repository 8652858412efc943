/*
 * Base activity that hosts a drawer menu, a pull-to-refresh controller and one main fragment
 * tagged "MAIN", and acts as the UI callback target for its fragments and dialogs. onCreate checks
 * the subclass setup, reads arguments, inflates the layouts and, on a fresh start only, installs
 * the main fragment. Later swaps go through setMainFragment, and back-stack changes resync the
 * drawer's selected item from whichever fragment is then tagged "MAIN". Drawer events and dialog
 * button clicks reach registered observers through two Observable instances. While resumed, it
 * listens to NetworkManager and shows toasts on connectivity changes. Toasts, the progress
 * indicator and onEvent work are posted to a shared static Handler.
 */
package com.ls.dailysteals.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Observable;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ls.dailysteals.R;
import com.ls.dailysteals.core.app.DSApplication;
import com.ls.dailysteals.core.manager.network.NetworkManager;
import com.ls.dailysteals.ui.fragment.BaseDialogFragment;
import com.ls.dailysteals.ui.fragment.BaseFragment;
import com.ls.dailysteals.ui.menu.DrawerMenu;
import com.ls.dailysteals.ui.view.PullToRefreshController;
import com.ls.dailysteals.util.AnimUtils;
import com.ls.dailysteals.util.SecurityUtils;
import com.ls.dailysteals.util.UiEngine;
import com.ls.dailysteals.util.observable.INotifyPropertyChanged;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public abstract class BaseFragmentActivity extends SherlockFragmentActivity implements
        BaseFragment.FragmentCallbacks, UiEngine, DrawerLayout.DrawerListener, DrawerMenu.Observable,
        BaseDialogFragment.Observable, BaseDialogFragment.DialogCallbacks,
        INotifyPropertyChanged.IProperyChangedListener<NetworkInfo> {

    /**
     * Each notify method walks the observer list from the last registered to the first while
     * holding the list's lock, which android.database.Observable also takes in register and
     * unregister.
     */
    public class ActionMenuObservable extends Observable<DrawerMenu.Observer> {

        public void notifyMenuOpened() {
            synchronized (mObservers) {
                for (int i = mObservers.size() - 1; i >= 0; i--) {
                    mObservers.get(i).onMenuOpened();
                }
            }
        }

        public void notifyMenuClosed() {
            synchronized (mObservers) {
                for (int i = mObservers.size() - 1; i >= 0; i--) {
                    mObservers.get(i).onMenuClosed();
                }
            }
        }

        public void notifyMenuSlide() {
            synchronized (mObservers) {
                for (int i = mObservers.size() - 1; i >= 0; i--) {
                    mObservers.get(i).onMenuSlide();
                }
            }
        }

    }

    /**
     * Same pattern as the menu observable: the args bundle and flag of a dialog button click are
     * handed unchanged to every registered observer.
     */
    public class DialogObservable extends Observable<BaseDialogFragment.Observer> {
        public void notifySetButtonClicked(Bundle args, int flag) {
            synchronized (mObservers) {
                for (int i = mObservers.size() - 1; i >= 0; i--) {
                    mObservers.get(i).onButtonClicked(args, flag);
                }
            }
        }
    }

    /**
     * Shared by every instance of every subclass; posted Runnables run on the looper the Handler
     * was bound to when this class was initialized.
     */
    protected static final Handler HANDLER = new Handler();

    protected DrawerMenu menu;

    private PullToRefreshController pullToRefreshController;

    /**
     * Last title requested through setTitle, kept so onDrawerClosed can apply it if the drawer was
     * open at the time.
     */
    private CharSequence title;

    private final ActionMenuObservable menuObservable = new ActionMenuObservable();

    private DialogObservable dialogObservable = new DialogObservable();

    /**
     * Toast currently on screen; showToast cancels it before showing a new one, so messages
     * replace each other instead of queuing.
     */
    private Toast toast;

    /**
     * With the current implementation of {@link #onCreate(Bundle)}, at least
     * one of {@code getContentView() != getRootContentView()} or
     * {@code getMainFragment() != null} must be true.
     *
     * @see #getMainFragment()
     */
    protected int getContentView() {
        // The default is the root layout, so a subclass whose getMainFragment returns null must
        // override this or onCreate throws.
        return getRootContentView();
    }

    private int getRootContentView() {
        return R.layout.fragment_base;
    }

    public DrawerMenu getMenu() {
        return menu;
    }

    /**
     * Replaces the main fragment to a new one. Passing a <b>null</b> <i>args</i> parameter
     * ensures that, if a fragment of the same class already exists, it will be kept.<br />
     * This method effectively calls {@link #setMainFragment(Class, android.os.Bundle, boolean)} with
     * addToBackStack set to <i>true</i>.
     *
     * @param fragmentClass
     *            the class of the new main fragment
     * @return true if the fragment changed, false if it remained the same
     */
    @Override
    public boolean setMainFragment(Class<? extends BaseFragment> fragmentClass) {
        return setMainFragment(fragmentClass, null, true);
    }

    /**
     * A content fragment is installed in the {@link com.ls.dailysteals.R.id#fragment_container}.
     *
     * @see com.ls.dailysteals.R.id#fragment_container
     * @see #setMainFragment(Class, Bundle, boolean)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Class<? extends BaseFragment> main = getMainFragment();
        // Enforces the rule in the getContentView javadoc: with no main fragment, a distinct
        // content layout is the only thing to show.
        if (main == null && getContentView() == getRootContentView()) {
            throw new IllegalStateException("Please define getContentView()");
        }
        final Bundle args;
        // Saved state takes precedence over the intent extras, so on recreation readArgs sees the
        // restored values, not the launching ones.
        if (savedInstanceState != null) {
            args = savedInstanceState;
        } else {
            args = getIntent().getExtras();
        }
        if (args != null) {
            // Runs before super.onCreate, so subclasses can set fields that fragment restoration
            // inside super.onCreate may rely on.
            readArgs(args);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        // The drawer menu and the pull-to-refresh controller are created only after setContentView
        // has installed activity_base.
        menu = new DrawerMenu(getSupportActionBar(), this);

        pullToRefreshController = PullToRefreshController.get(this);

        // Without a main fragment, fragment_base goes into activity_content and the subclass
        // layout into its fragment_container; with one, the content layout goes straight into
        // activity_content and must supply the fragment_container that setMainFragment fills.
        if (main == null) {
            View.inflate(this, getRootContentView(), (ViewGroup) findViewById(R.id.activity_content));
            View.inflate(this, getContentView(), (ViewGroup) findViewById(R.id.fragment_container));
        } else {
            View.inflate(this, getContentView(), (ViewGroup) findViewById(R.id.activity_content));
        }

        // Only on a fresh start: after recreation the FragmentManager restores the "MAIN" fragment
        // itself. The first install is never added to the back stack.
        if (savedInstanceState == null && main != null) {
            setMainFragment(main, null, false);
        }

        // After back navigation, the drawer highlights the item of the fragment now tagged "MAIN",
        // if that fragment provides a menu id.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

            @Override
            public void onBackStackChanged() {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("MAIN");
                if (fragment instanceof DrawerMenu.MenuItemProvider) {
                    menu.setItem(((DrawerMenu.MenuItemProvider) fragment).getMenuId());
                }
            }
        });

        menu.setListener(this);
    }

    /**
     * Allows accessing passed arguments before the standard flow. This is called before
     * {@code super.onCreate} in {@link #onCreate(android.os.Bundle)}.
     */
    protected void readArgs(Bundle args) {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A "MAIN" extra naming a fragment class swaps the main fragment, passing all of the
        // intent's extras as its arguments, without a back-stack entry.
        String mainClassName = intent.getStringExtra("MAIN");
        if (!TextUtils.isEmpty(mainClassName)) {
            setMainFragment(mainClassName, intent.getExtras(), false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        SecurityUtils.grantAccess(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On every resume the drawer is locked closed and its toggle state is resynced.
        menu.setLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        menu.syncState();

        // Flag 1 is the value onPropertyChanged switches on; onPause removes this registration.
        NetworkManager.getInstance().registerPropertyChangedListener(this, 1);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering can throw IllegalArgumentException; it is logged so that onPause still
        // completes.
        try {
            NetworkManager.getInstance().unregisterPropertyChangedListener(this);
        } catch (IllegalArgumentException e) {
            Log.e(BaseFragmentActivity.class.getSimpleName(), "onPause", e);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        DSApplication.checkIsOnForeground();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        menu.syncState();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The drawer's selected item is saved under "menu.item" and reapplied in
        // onRestoreInstanceState.
        outState.putInt("menu.item", menu.getItem());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getInt returns 0 when the key is absent.
        int item = savedInstanceState.getInt("menu.item");
        menu.setItem(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        // The parameter shadows the field, so this.menu is the DrawerMenu; it is the only handler
        // here that null-checks it.
        if (this.menu != null) {
            this.menu.onPrepareOptionsMenu(menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer menu handles the item first; if it consumes it, true is returned and the
        // superclass is not asked.
        return menu.onItemSelected(item.getItemId()) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        menu.onConfigurationChanged(newConfig);
    }

    /**
     * Only sets the title if the drawer is not open. If it is, the title will be kept until the
     * drawer closes.
     *
     * @see #onDrawerClosed(android.view.View)
     */
    @Override
    public void setTitle(CharSequence title) {
        // The title is always stored but shown only while the drawer is closed; with the drawer
        // open, onDrawerClosed applies it later.
        if (menu.isClosed()) {
            super.setTitle(title);
        }
        this.title = title;
    }

    /**
     * @see #setTitle(CharSequence)
     */
    @Override
    public void setTitle(int title) {
        if (menu.isClosed()) {
            super.setTitle(getText(title));
        }
        this.title = getText(title);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        menuObservable.notifyMenuOpened();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // Closing rebuilds the action items and restores the stored title before observers are
        // told.
        invalidateOptionsMenu();
        super.setTitle(title);
        menuObservable.notifyMenuClosed();
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // while sliding, show the app title and hide the action items
        if (menu.getOptionsMenu().hasVisibleItems()) {
            super.setTitle(getText(R.string.daily_steals));
            menu.getOptionsMenu().clear();
            invalidateOptionsMenu();
        }

        menuObservable.notifyMenuSlide();
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    @Override
    public void registerObserver(DrawerMenu.Observer observer) {
        menuObservable.registerObserver(observer);
    }

    @Override
    public void unregisterObserver(DrawerMenu.Observer observer) {
        menuObservable.unregisterObserver(observer);
    }

    @Override
    public void registerObserver(BaseDialogFragment.Observer observer) {
        dialogObservable.registerObserver(observer);
    }

    @Override
    public void unregisterObserver(BaseDialogFragment.Observer observer) {
        dialogObservable.unregisterObserver(observer);
    }

    @Override
    public void notifySetButtonClicked(Bundle args, int flag) {
        dialogObservable.notifySetButtonClicked(args, flag);
    }

    /**
     * May return null only if getContentView is overridden to differ from the root layout;
     * onCreate enforces this.
     */
    protected abstract Class<? extends BaseFragment> getMainFragment();

    public BaseFragment findMainFragment() {
        return (BaseFragment) getSupportFragmentManager().findFragmentByTag("MAIN");
    }

    /**
     * If a fragment of the same class is already shown as the main one, a new instance will be
     * created with {@code args} if they are <b>not</b> <i>null</i> and are <b>not</b> equal to its own.<br />
     * If, on the other hand, they are <i>null</i> or are equal to its own, the fragment
     * will be kept.
     */
    @Override
    public boolean setMainFragment(Class<? extends BaseFragment> fragmentClass, Bundle args, boolean addToBackStack) {
        // Delegates by class name, the same form onNewIntent receives in its "MAIN" extra.
        return setMainFragment(fragmentClass.getName(), args, addToBackStack);
    }

    /**
     * Replaces the fragment tagged "MAIN" with a new instance of the named class, or installs it
     * in {@link com.ls.dailysteals.R.id#fragment_container} if there is none yet.
     */
    private boolean setMainFragment(String fragmentName, Bundle args, boolean addToBackStack) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentByTag("MAIN");

        BaseFragment mainNew = null;
        boolean changed = false;
        if (f != null) {
            Bundle argsMain = f.getArguments();

            // True only when args are given and differ from the current fragment's arguments. With
            // null args, a fragment of the same class is always kept.
            boolean isNewState = args != null && !args.equals(argsMain);

            try {
                // A new instance is built when the class differs or the state is new. If the name
                // cannot be resolved, ClassNotFoundException is swallowed, nothing changes and
                // false is returned.
                if (!Class.forName(fragmentName).isInstance(f) || isNewState) {
                    mainNew = (BaseFragment) Fragment.instantiate(this, fragmentName, args);
                    // The replacement goes into the same container as the fragment it replaces.
                    final int containerId = ((BaseFragment) f).getContainerId();

                    FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(containerId, mainNew, "MAIN");
                    // The pop is queued before the commit, so the top back-stack entry is removed
                    // before the replacement is applied, and successive swaps replace that entry
                    // instead of piling up.
                    fm.popBackStack();
                    if (addToBackStack) {
                        ft.addToBackStack(null);
                    }
                    ft.commit();

                    changed = true;
                }
            } catch (ClassNotFoundException e) {
            }
        } else {
            // First install: any views already in fragment_container are cleared, then the
            // fragment is added there. This container must exist in the inflated layout.
            final ViewGroup container = (ViewGroup) findViewById(R.id.fragment_container);
            container.removeAllViews();
            mainNew = (BaseFragment) Fragment.instantiate(this, fragmentName, args);
            fm.beginTransaction().replace(R.id.fragment_container, mainNew, "MAIN").commit();
            changed = true;
        }
        // Runs even when nothing changed; the drawer item is updated only when a new instance was
        // created and provides a menu id.
        menu.syncState();
        if (mainNew instanceof DrawerMenu.MenuItemProvider) {
            menu.setItem(((DrawerMenu.MenuItemProvider) mainNew).getMenuId());
        }
        return changed;
    }

    @Override
    public void showToast(final String message) {
        // Nothing is shown once the activity is finishing; the cancel, create and show steps run
        // inside the posted Runnable.
        if (!isFinishing()) {
            HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    if (toast != null) {
                        toast.cancel();
                    }
                    toast = Toast.makeText(BaseFragmentActivity.this, message, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });
        }
    }

    @Override
    public void addRefreshableView(View view, PullToRefreshAttacher.OnRefreshListener refreshListener) {
        pullToRefreshController.addRefreshableView(view, refreshListener);
    }

    @Override
    public void setRefreshing(final boolean refreshing) {
        // Turning refreshing off also completes an active pull-to-refresh. The R.id.progress
        // indicator is optional and is skipped when the layout lacks it.
        if (!refreshing && pullToRefreshController.isRefreshing()) {
            pullToRefreshController.setRefreshComplete();
        }
        final View indicator = findViewById(R.id.progress);
        if (indicator != null) {
            HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    if (refreshing) {
                        // The visibility check stops repeated true calls from bringing the
                        // indicator to the front again.
                        if (indicator.getVisibility() != View.VISIBLE) {
                            indicator.setVisibility(View.VISIBLE);
                            indicator.bringToFront();
                        }
                    } else {
                        indicator.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void setRefreshingText(CharSequence refreshingText, boolean show) {
        // Text changes are ignored while a pull-to-refresh is in progress; asking to show empty or
        // null text hides it instead.
        if (!pullToRefreshController.isRefreshing()) {
            if (show && !TextUtils.isEmpty(refreshingText)) {
                pullToRefreshController.setRefreshingText(refreshingText);
            } else {
                pullToRefreshController.hideRefreshingText();
            }
        }
    }

    @Override
    public void setRefreshable(boolean refreshable) {
        pullToRefreshController.setEnabled(refreshable);
    }

    @Override
    public void onEvent(final int event, final View view, final String msg, final boolean start) {
        // The event is a bitmask and each flag is tested on its own, so one call can combine
        // effects. For example, REFRESH|FADE with start true shows the indicator and fades the
        // view in, leaving the text untouched.
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                // event flags: REFRESH = progress indicator, FADE = view animation, REFRESH_TEXT =
                // refreshing text
                if (start) {
                    if (contains(event, UiEventType.REFRESH)) {
                        setRefreshing(true);
                    }
                    if (contains(event, UiEventType.FADE)) {
                        animate(view, UiEventType.FADE_IN);
                    }
                    if (contains(event, UiEventType.REFRESH_TEXT)) {
                        setRefreshingText(msg, true);
                    }
                } else {
                    if (contains(event, UiEventType.REFRESH)) {
                        setRefreshing(false);
                    }
                    if (contains(event, UiEventType.FADE)) {
                        animate(view, UiEventType.FADE_OUT);
                    }
                    if (contains(event, UiEventType.REFRESH_TEXT)) {
                        setRefreshingText("", false);
                    }
                }
            }
        });
    }

    /**
     * FADE_IN shows the animated frame and FADE_OUT hides it; each is skipped when the frame is
     * already in the target state or a view is missing.
     */
    private void animate(View view, int type) {
        switch (type) {
            case UiEventType.FADE_IN:
                if (view != null) {
                    View container = view.findViewById(R.id.container);
                    View animFrame = view.findViewById(R.id.animFrame);
                    if (container != null && animFrame != null && !animFrame.isShown()) {
                        AnimUtils.animate(type, animFrame, container);
                    }
                }
                break;
            case UiEventType.FADE_OUT:
                if (view != null) {
                    View container = view.findViewById(R.id.container);
                    View animFrame = view.findViewById(R.id.animFrame);
                    if (container != null && animFrame != null && animFrame.isShown()) {
                        AnimUtils.animate(type, animFrame, container);
                    }
                }
                break;
        }
    }

    private boolean contains(int event, int eventType) {
        // True only when every bit of eventType is set in event. For example, event 0b101 contains
        // 0b100 (0b101 & 0b100 = 0b100) but not 0b010 (result 0).
        return (event & eventType) == eventType;
    }

    @Override
    public void onPropertyChanged(NetworkInfo details, int flag) {
        // Case 1 matches the registration flag from onResume; other flags are ignored. With no
        // connection at all the first message is shown; otherwise, if the reported network is not
        // online, the second one is shown.
        switch (flag) {
            case 1:
                if (!NetworkManager.isOnline()) {
                    showToast("No internet connection");
                } else if (!NetworkManager.isOnline(details)) {
                    showToast("Sorry, your Wi-Fi connection was lost. The app will switch to mobile data connection.");
                }
                break;
        }
    }

}
