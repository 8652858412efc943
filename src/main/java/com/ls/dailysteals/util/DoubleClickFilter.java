package com.ls.dailysteals.util;

import android.view.MotionEvent;
import android.view.View;

/**
 * Guard class to filter incoming tap events. It's intended to protect quick clicks of the user on "fast" devices.
 * Only {@link MotionEvent#ACTION_DOWN} and {@link MotionEvent#ACTION_UP} events are handled.
 * Filtered events are consumed, all others are propagated further.
 */
public class DoubleClickFilter implements View.OnTouchListener {
    private static final String TAG = DoubleClickFilter.class.getSimpleName();
    
    /**
     * If two consequent {@link MotionEvent#ACTION_DOWN} or {@link MotionEvent#ACTION_UP} come in shorter 
     * than duration, they're threated as part of a DoubleClick.
     */
    public static final long TIME_IGNORE_EVENT = 250;
    
    /**
     * Time of the last accepted Down-Up event pair.
     */
    private long time;

    public DoubleClickFilter() {
        // Starting at the current time means any tap in the first 250 ms after construction is
        // dropped.
        time = System.currentTimeMillis();
    }

    @Override
    public boolean onTouch(View theView, MotionEvent theMotionEvent) {
        long currentTime = System.currentTimeMillis();
        
        // If the clock has gone backwards, time is moved back by two windows so the next tap is
        // accepted.
        if (currentTime < time) {
            time = currentTime - 2 * TIME_IGNORE_EVENT;
        }
        
        //Ignoring subsequent MotionEvent#ACTION_DOWN events happening in less than TIME_IGNORE_EVENT time
        if ((theMotionEvent.getAction()==MotionEvent.ACTION_DOWN) && (currentTime - time < TIME_IGNORE_EVENT)) {
            Logger.info(TAG, "Second click ignored");
            return true;
        }

        if (theMotionEvent.getAction()==MotionEvent.ACTION_UP) {
            // An UP that comes within the window of the last accepted UP is consumed; only an
            // accepted UP updates time.
            if (currentTime - time <= TIME_IGNORE_EVENT) {
                Logger.info(TAG, "Second click ignored");
                return true;
            }
            // DOWN events never update time; only an accepted UP starts the next ignore window.
            time = currentTime;
        }

        return false;
    }
}
