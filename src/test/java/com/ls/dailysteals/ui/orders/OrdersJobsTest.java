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

    static org.robolectric.android.controller.ActivityController<HomeActivity> homeCtl;
    static HomeActivity signedInHome() throws Exception {
        DSServiceHelper.getInstance().login("tester@shop.example", "steals123");
        assertTrue(Phone.until(() -> !UserManager.getInstance().isUndefined()));
        homeCtl = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = homeCtl.get();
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
        android.view.Menu m0 = shadowOf(a).getOptionsMenu();
        android.view.Menu m = new org.robolectric.fakes.RoboMenu(a);
        boolean r = a.onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, m);
        StringBuilder b = new StringBuilder("m0=" + (m0 == null ? null : m0.size()) + " r=" + r + " ");
        for (int i = 0; m != null && i < m.size(); i++) {
            b.append(m.getItem(i).getTitle()).append(m.getItem(i).isVisible() ? "" : "(hidden)").append(",");
        }
        java.util.List<View> views = new java.util.ArrayList<View>();
        views.add(a.getWindow().getDecorView());
        while (!views.isEmpty()) {
            View v = views.remove(0);
            if (v.getClass().getSimpleName().contains("ActionMenuItemView")) b.append(" AV:" + ((TextView) v).getText() + "/" + v.getContentDescription());
            if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) views.add(((android.view.ViewGroup) v).getChildAt(i));
        }
        return b.toString();
    }

    static String dialogText() {
        android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        if (d == null) return null;
        View v = shadowOf(d).getView();
        return shadowOf(d).getTitle() + ": " + (v instanceof TextView ? ((TextView) v).getText() : String.valueOf(v));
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
        homeCtl.pause().stop();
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
        System.out.println("DLG " + dialogText());
        com.ls.dailysteals.ui.view.spinner.HintBaseSpinner reason = (com.ls.dailysteals.ui.view.spinner.HintBaseSpinner) ret.findViewById(R.id.spinnerReason);
        reason.performClick();
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        System.out.println("REASON " + reason.getSelectedItem() + " type " + ((com.ls.dailysteals.ui.view.spinner.HintBaseSpinner) ret.findViewById(R.id.spinnerType)).getSelectedItem());
        ((android.widget.EditText) ret.findViewById(R.id.editMessage)).setText("   ");
        shadowOf(ret).clickMenuItem(R.id.action_send_message);
        Phone.step();
        System.out.println("DLG " + dialogText());
        ((android.widget.EditText) ret.findViewById(R.id.editMessage)).setText("It arrived broken");
        shadowOf(ret).clickMenuItem(R.id.action_send_message);
        Phone.until(() -> ret.isFinishing());
        System.out.println("SENT " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " finishing=" + ret.isFinishing());
        homeCtl.restart().resume();
        Phone.step();
        Phone.until(() -> list.getChildAt(0).findViewById(R.id.tvReturn).getVisibility() == View.VISIBLE);
        row = list.getChildAt(0);
        System.out.println("ROW " + text(row, R.id.tvOrder) + " ret=" + text(row, R.id.tvReturn) + " vis3=" + row.findViewById(R.id.order_item_button_third).getVisibility());
        drawer(home, R.string.returned_orders);
        final ListView rlist = (ListView) home.findMainFragment().getView().findViewById(android.R.id.list);
        Phone.until(() -> rlist.getChildCount() > 0 && rlist.getChildAt(0).findViewById(R.id.tvOrder) != null);
        row = rlist.getChildAt(0);
        System.out.println("RROW " + home.getTitle() + " " + text(row, R.id.tvOrder) + " ret=" + text(row, R.id.tvReturn) + " b2=" + text(row, R.id.order_item_button_second));
        row.findViewById(R.id.order_item_button_second).performClick();
        next = shadowOf(home).getNextStartedActivity();
        System.out.println("MSG " + next + " " + next.getExtras());
        android.app.Activity msg = Robolectric.buildActivity(com.ls.dailysteals.ui.activity.ReturnMessageActivity.class, next).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.content.Intent svc = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedService();
        System.out.println("SVC " + (svc == null ? null : svc.getExtras()));
        Phone.until(() -> msg.findViewById(R.id.web_view).getVisibility() == View.VISIBLE || msg.findViewById(R.id.body).getVisibility() == View.VISIBLE);
        System.out.println("MSGV web=" + msg.findViewById(R.id.web_view).getVisibility() + " body=" + msg.findViewById(R.id.body).getVisibility() + " menu " + menu(msg));
        org.robolectric.shadows.ShadowWebView w = shadowOf((android.webkit.WebView) msg.findViewById(R.id.web_view));
        System.out.println("WEB " + (w.getLastLoadData() == null ? null : w.getLastLoadData().data));
    }

    static void pick(android.app.Activity a, int id, int position) {
        a.findViewById(id).performClick();
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(position);
        Phone.step();
    }

    @Test
    public void contactUs() throws Exception {
        HomeActivity home = signedInHome();
        shadowOf(home).clickMenuItem(R.id.action_contact_us);
        android.content.Intent next = shadowOf(home).getNextStartedActivity();
        System.out.println("CONTACT " + next + " " + next.getExtras());
        homeCtl.pause().stop();
        android.app.Activity c = Robolectric.buildActivity(com.ls.dailysteals.ui.activity.ContactUsActivity.class, next).setup().get();
        final com.ls.dailysteals.ui.view.InputValidationView name = (com.ls.dailysteals.ui.view.InputValidationView) c.findViewById(R.id.name);
        Phone.until(() -> name.getText().length() > 0);
        com.ls.dailysteals.ui.view.InputValidationView email = (com.ls.dailysteals.ui.view.InputValidationView) c.findViewById(R.id.email);
        com.ls.dailysteals.ui.view.InputValidationView expl = (com.ls.dailysteals.ui.view.InputValidationView) c.findViewById(R.id.explanation);
        System.out.println("CTITLE " + c.getTitle() + " name=" + name.getText() + " email=" + email.getText() + " menu " + menu(c));
        shadowOf(c).clickMenuItem(R.id.action_send_message);
        Phone.step();
        System.out.println("CERR " + expl.getError() + " | " + name.getError() + " | " + email.getError() + " dlg " + dialogText());
        expl.setText("Where is my refund?");
        email.setText("tester@shop");
        shadowOf(c).clickMenuItem(R.id.action_send_message);
        Phone.step();
        System.out.println("CERR " + expl.getError() + " | " + name.getError() + " | " + email.getError() + " dlg " + dialogText());
        email.setText("tester@shop.example");
        shadowOf(c).clickMenuItem(R.id.action_send_message);
        Phone.step();
        System.out.println("CDLG " + dialogText());
        pick(c, R.id.spinnerSubject, 0);
        android.view.ViewGroup panel = (android.view.ViewGroup) c.findViewById(R.id.spinnerPanel);
        System.out.println("PANEL " + panel.getChildCount());
        shadowOf(c).clickMenuItem(R.id.action_send_message);
        Phone.step();
        System.out.println("CDLG " + dialogText());
        pick(c, R.id.service_spinner, 4);
        final com.ls.dailysteals.ui.view.spinner.HintBaseSpinner orders = (com.ls.dailysteals.ui.view.spinner.HintBaseSpinner) c.findViewById(R.id.orders_spinner);
        Phone.until(() -> orders.getAdapter() != null && orders.getAdapter().getCount() > 0);
        System.out.println("ORDERS " + orders.getAdapter() + " " + (orders.getAdapter() == null ? 0 : orders.getAdapter().getCount()) + " toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        shadowOf(c).clickMenuItem(R.id.action_send_message);
        Phone.step();
        System.out.println("CDLG " + dialogText());
        pick(c, R.id.orders_spinner, 0);
        System.out.println("ORDER " + orders.getSelectedItem());
        shadowOf(c).clickMenuItem(R.id.action_send_message);
        android.content.Intent svc = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedService();
        System.out.println("SVC " + (svc == null ? null : svc.getExtras()));
        Phone.until(() -> c.isFinishing());
        System.out.println("CSENT " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " " + c.isFinishing());
    }

    @Test
    public void faq() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Phone.step();
        shadowOf(home).clickMenuItem(R.id.action_faq);
        android.content.Intent next = shadowOf(home).getNextStartedActivity();
        System.out.println("FAQ " + next + " " + next.getExtras());
        android.app.Activity f = Robolectric.buildActivity(com.ls.dailysteals.ui.activity.TextDataActivity.class, next).setup().get();
        final android.view.ViewGroup box = (android.view.ViewGroup) f.findViewById(R.id.container);
        Phone.until(() -> box.getChildCount() > 0);
        System.out.println("FTITLE " + f.getTitle() + " rows " + box.getChildCount() + " menu " + menu(f));
        for (int i = 0; i < box.getChildCount(); i++) {
            View r = box.getChildAt(i);
            System.out.println("FROW " + text(r, R.id.title) + (r.findViewById(R.id.body) == null ? "" : " :: " + text(r, R.id.body)));
        }
    }
}
