/*
 * Launches the app through the package's launch intent and checks the first screen it shows. The
 * @Before method checks that this intent targets HomeActivity, builds that activity through
 * setup() and drains the main looper. Each test therefore starts from a settled screen: one checks
 * the deals tabs, the other opens the drawer and picks sign-in from its menu.
 */
package com.ls.dailysteals.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.TabHost;

import com.ls.dailysteals.R;
import com.ls.dailysteals.ui.fragment.SignInFragment;
import com.ls.dailysteals.ui.fragment.StealsHeistFragment;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private HomeActivity activity;

    @Before
    public void launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.ls.dailysteals");
        // The app's launcher entry must name HomeActivity; otherwise the activity built next would
        // not be the one a user opens first.
        assertEquals(HomeActivity.class.getName(), launcher.getComponent().getClassName());
        activity = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
        // Work posted during setup, such as fragment transactions, runs here, so the tests see the
        // committed screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherShowsTheDealsTabs() {
        assertTrue(activity.findMainFragment() instanceof StealsHeistFragment);
        TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
        assertEquals(3, tabs.getTabWidget().getTabCount());
        assertEquals("STEALS", tabs.getCurrentTabTag());
    }

    @Test
    public void drawerSignInPutsSignInInPlace() {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer);
        // Clicking the home item opens the drawer here; the assertion after the frame loop checks
        // that the drawer ends up visible.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        // Robolectric draws no frames; a phone's frames run the drawer's slide through computeScroll.
        for (int frame = 0; frame < 60; frame++) {
            // Sixty frames of 16 ms give the slide 960 ms of looper time.
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertTrue(drawer.isDrawerVisible(Gravity.LEFT));

        ListView menu = (ListView) activity.findViewById(R.id.menu);
        int position = 0;
        // The loop has no upper bound, so it ends only when some row's item id equals the sign-in
        // string resource.
        while (menu.getAdapter().getItemId(position) != R.string.sign_in) {
            position++;
        }
        // The resource id is passed as the row id, matching what the adapter reports for that row;
        // no view is given.
        menu.performItemClick(null, position, R.string.sign_in);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findMainFragment() instanceof SignInFragment);
    }
}
