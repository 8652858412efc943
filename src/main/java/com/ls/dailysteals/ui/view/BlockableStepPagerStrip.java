/*
 * Step indicator strip whose touch handling can be switched off with setBlocked, keeping the flag
 * across save and restore in a Bundle that wraps the parent state. Unlike BlockablePager it only
 * overrides onTouchEvent and does not override interception.
 */
package com.ls.dailysteals.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import co.juliansuarez.libwizardpager.wizard.ui.StepPagerStrip;

public class BlockableStepPagerStrip extends StepPagerStrip {

    private boolean isBlocked = false;

    private static final String IS_BLOCKED = "is.blocked";
    private static final String INSTANCE_STATE = "instance.state";

    public BlockableStepPagerStrip(Context context) {
        // Chains with null attributes and then a default style of 0, so all three constructors end
        // in the same super call.
        this(context, null);
    }

    public BlockableStepPagerStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlockableStepPagerStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setBlocked(boolean pIsBlocked) {
        isBlocked = pIsBlocked;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While blocked it returns false without calling super, so taps on steps get none of the
        // strip's own handling.
        return !isBlocked && super.onTouchEvent(ev);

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
            // The parent state is unwrapped first, because super expects its own Parcelable rather
            // than the Bundle.
            super.onRestoreInstanceState(bundle.getParcelable(INSTANCE_STATE));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

}
