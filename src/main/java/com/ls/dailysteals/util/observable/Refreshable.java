package com.ls.dailysteals.util.observable;

import android.view.View;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * Implemented by hosts that provide pull-to-refresh for their views.
 */
public interface Refreshable {
    /**
     * Enables or disables the refreshable drop down
     *
     * @param isRefreshable 'false' to disable
     */
    void setRefreshable(boolean isRefreshable);

    /**
     * Starts or stops the refresh animation on view
     */
    void setRefreshing(boolean refreshing);

    /**
     * Sets refresh text on view
     * @param refreshingText new text to view
     * @param inside true for refresh text inside title
     */
    void setRefreshingText(CharSequence refreshingText, boolean inside);

    /**
     * Attaches pull-to-refresh to the view, calling the listener when the user pulls to refresh.
     */
    void addRefreshableView(View v, PullToRefreshAttacher.OnRefreshListener l);
}
