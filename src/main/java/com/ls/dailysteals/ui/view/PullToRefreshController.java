package com.ls.dailysteals.ui.view;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;
import uk.co.senab.actionbarpulltorefresh.library.R;

/**
 * The pull-to-refresh header of one activity, shared by all of its refreshable views. The attacher
 * watches one view at a time, so the view the user touches becomes the watched one (unless a
 * refresh is running). The header also shows a request's label over the action bar title.
 */
public class PullToRefreshController {

    private final PullToRefreshAttacher attacher;
    private final Header header = new Header();
    private View current;

    private PullToRefreshController(Activity activity) {
        PullToRefreshAttacher.Options options = new PullToRefreshAttacher.Options();
        options.headerTransformer = header;
        attacher = new PullToRefreshAttacher(activity, options);
    }

    /**
     * Must be called right after setContentView: the header is put into the window's decor view.
     */
    public static PullToRefreshController get(Activity activity) {
        return new PullToRefreshController(activity);
    }

    public void addRefreshableView(View view, final PullToRefreshAttacher.OnRefreshListener listener) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v != current && !attacher.isRefreshing()) {
                    // The 4-argument form keeps this listener on the view.
                    attacher.setRefreshableView(v, null, listener, false);
                    current = v;
                }
                return attacher.onTouch(v, event);
            }
        });
    }

    public boolean isRefreshing() {
        return attacher.isRefreshing();
    }

    public void setRefreshComplete() {
        attacher.setRefreshComplete();
    }

    public void setEnabled(boolean enabled) {
        attacher.setEnabled(enabled);
    }

    /**
     * Shows the header with the text, and keeps the text for a refresh pulled meanwhile.
     */
    public void setRefreshingText(CharSequence text) {
        header.setRefreshingText(text);
        header.onRefreshStarted();
        header.view.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the header shown by {@link #setRefreshingText(CharSequence)} and brings back the
     * library's own label.
     */
    public void hideRefreshingText() {
        header.setRefreshingText(header.view.getContext().getString(R.string.pull_to_refresh_refreshing_label));
        if (!attacher.isRefreshing() && header.view.getVisibility() == View.VISIBLE) {
            header.view.setVisibility(View.GONE);
            header.onReset();
        }
    }

    private static class Header extends PullToRefreshAttacher.DefaultHeaderTransformer {
        private View view;

        @Override
        public void onViewCreated(Activity activity, View headerView) {
            view = headerView;
            super.onViewCreated(activity, headerView);
        }
    }
}
