/*
 * Base for action bar providers whose view can be refreshed on demand through syncState.
 */
package com.ls.dailysteals.ui.menu.action;

import android.content.Context;

import com.actionbarsherlock.view.ActionProvider;

public abstract class SyncAction extends ActionProvider {
    protected SyncAction(Context context) {
        super(context);
    }

    public abstract void syncState();
}
