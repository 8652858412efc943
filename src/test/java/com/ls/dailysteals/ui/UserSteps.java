package com.ls.dailysteals.ui;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ls.dailysteals.R;
import com.ls.dailysteals.core.service.DSServiceHelper;
import com.ls.dailysteals.core.service.Phone;
import com.ls.dailysteals.core.user.UserManager;
import com.ls.dailysteals.ui.activity.HomeActivity;
import com.ls.dailysteals.ui.view.InputValidationView;

/** What a user does on the app's screens, shared by the job tests. */
public final class UserSteps {

    private UserSteps() {
    }

    /** The drawer row whose title string is the given one, or -1. */
    public static int drawerPosition(HomeActivity home, int title) {
        ListView menu = (ListView) home.findViewById(R.id.menu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (menu.getAdapter().getItemId(i) == title) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the drawer row with the given title. */
    public static HomeActivity drawer(HomeActivity home, int title) {
        Phone.step();
        ListView menu = (ListView) home.findViewById(R.id.menu);
        menu.performItemClick(null, drawerPosition(home, title), title);
        Phone.step();
        return home;
    }

    public static void type(View root, int id, String text) {
        ((InputValidationView) root.findViewById(id)).setText(text);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Signs in as the replacement server's seeded user, through the app's own request. */
    public static void signIn() throws Exception {
        DSServiceHelper.getInstance().login("tester@shop.example", "steals123");
        assertTrue(Phone.until(() -> !UserManager.getInstance().isUndefined()));
    }
}
