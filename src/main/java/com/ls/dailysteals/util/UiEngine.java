package com.ls.dailysteals.util;

import android.view.View;

import com.ls.dailysteals.util.observable.Refreshable;

/**
 * Module that is responsible for updating UI as a result of incoming events.
 */
public interface UiEngine extends Refreshable {

    /**
     * UI components update strategy.
     */
    class UiEventType {
        /**
         * No events.
         */
        public final static int NONE = 0x00000000;

        /**
         * Full screen refresh.
         */
        public final static int REFRESH = 0x00000002;

        /**
         * Update text.
         */
        public final static int REFRESH_TEXT = 0x00000004;

        /**
         * Fade screen
         */
        public final static int FADE = 0x00000008;
    
        /*
         * Fade in - view appearance
         */
        public final static int FADE_IN = 0x00000010;

        /*
         * Fade out - view disappearance
         */
        public final static int FADE_OUT = 0x00000020;
    }

    /**
     * Show toast message for user
     * 
     * @param message
     *            text of the toast
     */
    public void showToast(final String message);

    /**
     * Performs update of <tt>view</tt> with supplied information
     * 
     * @param uiEvent
     *            one of {@link UiEventType} values
     * @param view
     *            view to update
     * @param text
     *            text for the update
     * @param animate
     *            whether the update is animated
     */
    void onEvent(int uiEvent, View view, String text, boolean animate);
}
