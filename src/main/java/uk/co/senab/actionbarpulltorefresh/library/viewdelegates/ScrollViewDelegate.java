package uk.co.senab.actionbarpulltorefresh.library.viewdelegates;

import android.view.View;
import android.widget.ScrollView;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class ScrollViewDelegate extends PullToRefreshAttacher.ViewDelegate {

    /**
     * The view type this delegate handles.
     */
    public static final Class SUPPORTED_VIEW_CLASS = ScrollView.class;

    /**
     * @return true if the {@link android.widget.ScrollView} is scrolled to the top
     */
    @Override
    public boolean isScrolledToTop(View view) {
        // Uses at most zero rather than equals zero, so an overscrolled position above the top
        // also counts as the top.
        return view.getScrollY() <= 0;
    }
}
