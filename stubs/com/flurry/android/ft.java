// Stand-in for "ft", the Flurry SDK's internal owner of an ad web view, which the served Flurry
// AAR does not hold. Only the fields that the FullscreenChromeClient, FullscreenDialog,
// ShowListener and DismissListener files of this package use.
package com.flurry.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

final class ft {

    /** Told when an ad space goes to and leaves full screen. */
    interface FullScreenListener {
        void onOpenFullScreen(Context context, String adSpace);

        void onCloseFullScreen(Context context, String adSpace);
    }

    /** The ad whose space is reported. */
    interface AdUnit {
        String getAdSpace();
    }

    /** The activity whose window shows the full screen view. */
    Activity id;
    Context Q;
    FullScreenListener R;
    AdUnit T;
    /** The full screen view, its backdrop and the orientation in force before it. */
    View cJ;
    int cK;
    FrameLayout cM;
    WebChromeClient es;
    WebChromeClient.CustomViewCallback hQ;
    /** The full screen dialog, and a dialog hidden while it shows. */
    Dialog hR;
    Dialog hT;
}
