package com.ls.dailysteals;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost and its TabSpec run its own code, as on a phone: Robolectric's stock shadow answers getTabWidget()
 * with null until the TabHost sits in an activity's window, which breaks the tabs that the app sets
 * up in onCreateView.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** Its tab specs likewise keep their own indicator and content. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
