package com.ls.dailysteals.ui.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ls.dailysteals.R;
import com.ls.dailysteals.core.service.DSServiceHelper;
import com.ls.dailysteals.core.service.Phone;
import com.ls.dailysteals.core.user.UserManager;
import com.ls.dailysteals.ui.activity.HomeActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class OrdersJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        ShopServer.start();
    }

    @AfterClass
    public static void stop() {
        ShopServer.stop();
    }

    static HomeActivity signedInHome() throws Exception {
        DSServiceHelper.getInstance().login("tester@shop.example", "steals123");
        assertTrue(Phone.until(() -> !UserManager.getInstance().isUndefined()));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Phone.step();
        return home;
    }

    static void drawer(HomeActivity home, int id) {
        ListView menu = (ListView) home.findViewById(R.id.menu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (menu.getAdapter().getItemId(i) == id) {
                menu.performItemClick(null, i, id);
                Phone.step();
                return;
            }
        }
        throw new AssertionError("no drawer item " + id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String menu(android.app.Activity a) {
        android.view.Menu m = shadowOf(a).getOptionsMenu();
        StringBuilder b = new StringBuilder();
        for (int i = 0; m != null && i < m.size(); i++) {
            b.append(m.getItem(i).getTitle()).append(m.getItem(i).isVisible() ? "" : "(hidden)").append(",");
        }
        return b.toString();
    }

    @Test
    public void shippedOrders() throws Exception {
        HomeActivity home = signedInHome();
        drawer(home, R.string.shipped_orders);
        final ListView list = (ListView) home.findMainFragment().getView().findViewById(android.R.id.list);
        Phone.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        System.out.println("TITLE " + home.getTitle() + " count " + list.getAdapter().getCount());
        View row = list.getChildAt(0);
        System.out.println("ROW " + text(row, R.id.tvOrder) + " " + text(row, R.id.tvDate) + " " + text(row, R.id.tvAmount)
            + " b1=" + text(row, R.id.order_item_button_first) + " b2=" + text(row, R.id.order_item_button_second)
            + " b3=" + text(row, R.id.order_item_button_third) + " vis3=" + row.findViewById(R.id.order_item_button_third).getVisibility()
            + " ret=" + row.findViewById(R.id.tvReturn).getVisibility());
        row.findViewById(R.id.order_item_button_second).performClick();
        android.content.Intent next = shadowOf(home).getNextStartedActivity();
        System.out.println("TRACK " + next);
        row.findViewById(R.id.order_item_button_first).performClick();
        next = shadowOf(home).getNextStartedActivity();
        System.out.println("DETAILS " + next + " " + next.getExtras());
        android.app.Activity details = Robolectric.buildActivity(com.ls.dailysteals.ui.activity.OrderDetailsActivity.class, next).setup().get();
        Phone.step();
        Phone.until(() -> details.findViewById(R.id.tvTitle) != null && text(details.getWindow().getDecorView(), R.id.tvTitle).length() > 0);
        View d = details.getWindow().getDecorView();
        System.out.println("DTITLE " + details.getTitle() + " " + text(d, R.id.tvOrder) + " " + text(d, R.id.tvTitle) + " " + text(d, R.id.tvDollarsTotal) + "." + text(d, R.id.tvCentsTotal) + " addr=" + text(d, R.id.tvShippingAddress));
        System.out.println("DMENU " + menu(details));
        shadowOf(details).clickMenuItem(R.id.action_return);
        next = shadowOf(details).getNextStartedActivity();
        System.out.println("RETURN " + next + " " + next.getExtras());
        android.app.Activity ret = Robolectric.buildActivity(com.ls.dailysteals.ui.activity.ReturnOrderActivity.class, next).setup().get();
        Phone.until(() -> text(ret.getWindow().getDecorView(), R.id.tvName).length() > 0);
        System.out.println("RTITLE " + ret.getTitle() + " " + text(ret.getWindow().getDecorView(), R.id.tvName) + " menu " + menu(ret));
        shadowOf(ret).clickMenuItem(R.id.action_send_message);
        Phone.step();
        System.out.println("DLG " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }
}
