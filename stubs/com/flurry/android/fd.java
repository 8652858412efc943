// Stand-in for "fd", the Flurry SDK's internal orientation helper, which the served Flurry AAR
// does not hold. Only the two calls FullscreenChromeClient makes.
package com.flurry.android;

import android.app.Activity;

final class fd {

    private fd() {
    }

    /**
     * Applies the orientation asked for on entering full screen. The flag has no use here.
     */
    static void a(Activity activity, int orientation, boolean onEnter) {
        a(activity, orientation);
    }

    /**
     * Puts the requested orientation back.
     */
    static void a(Activity activity, int orientation) {
        activity.setRequestedOrientation(orientation);
    }
}
