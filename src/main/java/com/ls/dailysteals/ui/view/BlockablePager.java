/*
 * ViewPager whose touch handling can be switched off with setBlocked. When it is blocked, both
 * touch entry points return false before the parent sees the event. The flag survives save and
 * restore because the parent's state is wrapped in a Bundle next to it.
 */
package com.ls.dailysteals.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class BlockablePager extends ViewPager {

    private boolean isBlocked = false;

    private static final String IS_BLOCKED = "is.blocked";
    private static final String INSTANCE_STATE = "instance.state";

    public BlockablePager(Context context) {
        super(context);
    }

    public BlockablePager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void setBlocked(boolean pIsBlocked) {
        isBlocked = pIsBlocked;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A blocked pager neither scrolls nor consumes the touch.
        return !isBlocked && super.onTouchEvent(ev);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting while blocked leaves touches to the child views.
        return !isBlocked && super.onInterceptTouchEvent(ev);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(INSTANCE_STATE, super.onSaveInstanceState());
        bundle.putBoolean(IS_BLOCKED, isBlocked);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            isBlocked = bundle.getBoolean(IS_BLOCKED);
            // The parent state is unwrapped before it goes to super, which expects its own
            // Parcelable rather than this Bundle.
            super.onRestoreInstanceState(bundle.getParcelable(INSTANCE_STATE));
        } else {
            // State that is not a Bundle goes to super unchanged, and isBlocked keeps its current
            // value.
            super.onRestoreInstanceState(state);
        }
    }

}
