/*
 * Manages the left navigation drawer: whether it is open, the drawer indicator in the action bar,
 * and the ListView of menu items. syncState picks a simple or an extended item set depending on
 * whether the current user is undefined. It swaps the list adapter only when that choice changes,
 * then reapplies the remembered selection. Item clicks and action-bar home presses both go through
 * onItemSelected, which either toggles the drawer or closes it and passes the id to
 * MenuActionHandler. An inner listener receives the drawer events, updates isClosed and forwards
 * them to the toggle and to an optional outside listener.
 */
package com.ls.dailysteals.ui.menu;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.Menu;
import com.ls.dailysteals.R;
import com.ls.dailysteals.core.user.UserManager;
import com.ls.dailysteals.ui.menu.action.SyncAction;
import com.ls.dailysteals.util.ga.GAUtils;

import java.util.HashMap;

public class DrawerMenu {

    private final Activity context;
    private Menu optionsMenu;
    /**
     * Id of the selected menu item, kept so it can be applied again after the adapter is replaced.
     */
    private int item;

    private ActionBarDrawerToggle toggle;
    private DrawerLayout.DrawerListener drawerListener;

    private final ListView list;
    private DrawerLayout drawer;

    private MenuActionHandler actionHandler;

    /**
     * Set to true in init and updated by the drawer callbacks; a partly dragged drawer counts as
     * not closed.
     */
    private boolean isClosed;

    public DrawerMenu(ActionBar actionBar, Activity context) {
        this.context = context;

        drawer = (DrawerLayout) context.findViewById(R.id.drawer);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        list = (ListView) context.findViewById(R.id.menu);
        // Ties the drawer to the action bar home icon; it receives every drawer event through
        // DrawerListenerImpl.
        toggle = new ActionBarDrawerToggle(context, drawer,
                R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close);

        actionHandler = new MenuActionHandler(context);
        init();
    }

    private void init() {
        isClosed = true;
        drawer.setDrawerListener(new DrawerListenerImpl());

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final MenuItem item = (MenuItem) parent.getItemAtPosition(position);
                // The adapter's row id is the MenuItem id, so the selection and the action use the
                // same value.
                setItem((int) id);
                onItemSelected(item.id);
            }

        });
    }

    public boolean isClosed() {
        return isClosed;
    }

    public void setListener(DrawerLayout.DrawerListener drawerListener) {
        this.drawerListener = drawerListener;
    }

    /**
     * Applies the stored id to whatever adapter is now set; populateMenuItems swaps adapters just
     * before this is called.
     */
    private void setItem() {
        setItem(item);
    }

    public int getItem() {
        return item;
    }

    /**
     * Before the first syncState the list has no adapter, so the id is only stored and gets
     * applied later.
     */
    public void setItem(int item) {
        this.item = item;
        final MenuAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.setItem(item);
        }
    }

    public Menu getOptionsMenu() {
        return optionsMenu;
    }

    private MenuAdapter getAdapter() {
        return (MenuAdapter) list.getAdapter();
    }

    /**
     * The menu kept here is scanned by syncState for SyncAction providers.
     */
    public void onPrepareOptionsMenu(Menu menu) {
        optionsMenu = menu;
    }

    public boolean onItemSelected(int itemId) {
        final boolean result;
        // Home acts as Up when the drawer indicator is off (see setLockMode), and the activity
        // finishes. Otherwise the menu is refreshed and the drawer is toggled.
        if (itemId == android.R.id.home) {

            if (isUpEnabled()) {
                context.finish();
            }
            else {
                syncState();
                toggle();
            }
            result = true;
        }
        else {
            // Any other item closes the drawer first. The result is whatever MenuActionHandler
            // reports, which is false for ids it does not handle.
            hide();
            result = actionHandler.onItemSelected(itemId);
        }

        return result;
    }

    private boolean isUpEnabled() {
        return !toggle.isDrawerIndicatorEnabled();
    }

    private void hide() {
        if (drawer.isDrawerOpen(Gravity.LEFT)) {
            drawer.closeDrawer(Gravity.LEFT);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        toggle.onConfigurationChanged(newConfig);
    }

    public void toggle() {
        if (drawer.isDrawerOpen(Gravity.LEFT)) {
            drawer.closeDrawer(Gravity.LEFT);
        } else {
            drawer.openDrawer(Gravity.LEFT);
        }
    }

    /**
     * Returns true on the first call, and whenever the user state has switched between undefined
     * and defined; those are the times the item list is rebuilt. Example: after sign-in, Simple
     * becomes Extended, a new adapter is set and the stored item is selected again.
     */
    public boolean syncState() {
        toggle.syncState();

        final ViewType type = UserManager.getInstance().isUndefined() ? ViewType.Simple : ViewType.Extended;

        final boolean result;
        if (viewType == null || viewType != type) {
            result = true;
        } else {
            result = false;
        }

        if (result) {
            viewType = type;
            populateMenuItems();
            setItem();
        }

        // SyncAction providers in the options menu are refreshed on every call, whether or not the
        // list changed.
        if (optionsMenu != null) {
            final int count = optionsMenu.size();
            for (int i = 0; i < count; ++i) {
                final com.actionbarsherlock.view.MenuItem item = optionsMenu.getItem(i);
                final ActionProvider actionProvider = item.getActionProvider();
                if (actionProvider instanceof SyncAction) {
                    final SyncAction action = (SyncAction) actionProvider;
                    action.syncState();
                }
            }
        }

        return result;
    }

    public void setLockMode(int lockMode) {
        drawer.setDrawerLockMode(lockMode);

        // Locking the drawer closed hides the indicator, which makes home act as Up in
        // onItemSelected. The two other modes show the indicator.
        switch (lockMode) {
            case DrawerLayout.LOCK_MODE_LOCKED_CLOSED:
                toggle.setDrawerIndicatorEnabled(false);
                break;
            case DrawerLayout.LOCK_MODE_LOCKED_OPEN:
                toggle.setDrawerIndicatorEnabled(true);
                break;
            case DrawerLayout.LOCK_MODE_UNLOCKED:
                toggle.setDrawerIndicatorEnabled(true);
                break;
        }
    }

    enum ViewType {
        Simple, Extended;

        private static HashMap<ViewType, BaseAdapter> adapters = new HashMap<>(2);

        /**
         * Looks up an adapter for the type, and when none is found builds a MenuAdapter from the
         * MenuBuilder items for that type.
         */
        private static BaseAdapter getAdapter(Context context, ViewType type) {

            BaseAdapter adapter = adapters.get(type);
            if (adapter == null) {
                adapter = new MenuAdapter(context, new MenuBuilder(context).build(type));
            }

            return adapter;
        }

    }

    /**
     * Null until the first syncState, which forces the first adapter to be set.
     */
    private ViewType viewType;

    private void populateMenuItems() {
        final BaseAdapter adapter = ViewType.getAdapter(context, viewType);
        list.setAdapter(adapter);
    }

    private class DrawerListenerImpl implements DrawerLayout.DrawerListener {

        @Override
        public void onDrawerOpened(View drawerView) {
            toggle.onDrawerOpened(drawerView);

            isClosed = false;

            // Records an analytics event each time the drawer finishes opening.
            GAUtils.pushUiActionEvent("buttonPress", "Menu");
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            toggle.onDrawerClosed(drawerView);

            isClosed = true;
        }

        /**
         * Offset 0 means fully closed, 1 fully open, and any other value partly open. Example: 0.4
         * sets isClosed to false and forwards only the slide; 0 sets it to true and also sends
         * onDrawerClosed to the outside listener. The outside listener gets its opened and closed
         * calls from this method.
         */
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            toggle.onDrawerSlide(drawerView, slideOffset);

            isClosed = false;

            if (slideOffset == 0) {
                isClosed = true;
            } else if (slideOffset == 1) {
                isClosed = false;
            }

            if (drawerListener != null) {
                drawerListener.onDrawerSlide(drawerView, slideOffset);

                if (slideOffset == 0) {
                    drawerListener.onDrawerClosed(drawerView);
                } else if (slideOffset == 1) {
                    drawerListener.onDrawerOpened(drawerView);
                }
            }
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            toggle.onDrawerStateChanged(newState);

            if (drawerListener != null) {
                drawerListener.onDrawerStateChanged(newState);
            }
        }
    }

    public interface Observable {

        void registerObserver(Observer observer);

        void unregisterObserver(Observer observer);

    }

    public interface Observer {

        public void onMenuOpened();

        public void onMenuSlide();

        public void onMenuClosed();

    }

    public interface MenuItemProvider {

        public int getMenuId();

    }

}
