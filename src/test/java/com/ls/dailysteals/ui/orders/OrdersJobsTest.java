/*
 * Drives the app's order, return, contact and FAQ screens through Robolectric as a user would,
 * with a JUnit class rule supplying the server for the whole class. Each test builds HomeActivity
 * through home(), then moves between screens by taking the intent an activity just started and
 * building that activity with open(). The helpers menu(), pick(), send() and dialog() imitate taps
 * and read back alert text. The shared field home holds the controller, so a test can pause and
 * stop the home screen before a child screen opens and restart it afterwards. nextRequest() reads
 * the parameters of the next service start to check what was sent.
 */
package com.ls.dailysteals.ui.orders;

import static com.ls.dailysteals.ui.UserSteps.drawer;
import static com.ls.dailysteals.ui.UserSteps.signIn;
import static com.ls.dailysteals.ui.UserSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ls.dailysteals.R;
import com.ls.dailysteals.core.manager.wizard.checkout.OrderReviewPage.OrderInfo;
import com.ls.dailysteals.core.rest.resource.card.CreditCardSecured;
import com.ls.dailysteals.core.rest.resource.element.Address;
import com.ls.dailysteals.core.rest.RestService;
import com.ls.dailysteals.core.service.DSService;
import com.ls.dailysteals.core.service.DSServiceHelper;
import com.ls.dailysteals.core.service.Phone;
import com.ls.dailysteals.ui.activity.HomeActivity;
import com.ls.dailysteals.ui.activity.ReturnMessageActivity;
import com.ls.dailysteals.ui.adapter.OrdersSpinnerAdapter;
import com.ls.dailysteals.ui.view.InputValidationView;
import com.ls.dailysteals.ui.view.spinner.HintBaseSpinner;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;


/** Orders and returns, contact us and the FAQ, run as a user runs them against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class OrdersJobsTest {

    /**
     * Controller of the HomeActivity built by home(). A test uses it to pause, stop, restart and
     * resume the home screen around child screens, and orders() reads it to reach the current main
     * fragment. It is null until home() runs, so orders() must come after home().
     */
    private ActivityController<HomeActivity> home;

    /**
     * As a ClassRule, the server from Phone.server() is set up once for all tests in the class,
     * not once per test.
     */
    @ClassRule
    public static final TestRule SERVER = Phone.server();

    /**
     * Sign-in, when asked for, happens before the activity is built. The method then takes
     * HomeActivity through its full start lifecycle, calls Phone.step(), and stores the controller
     * in home.
     */
    private HomeActivity home(boolean signIn) throws Exception {
        if (signIn) {
            signIn();
        }
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        Phone.step();
        return home.get();
    }

    /**
     * Opens the drawer entry for the given string resource, then finds android.R.id.list in the
     * main fragment's view. The assertion fails the test unless Phone.until reports a first row
     * carrying R.id.tvOrder, so callers get a list whose first row is an order row.
     */
    private ListView orders(int drawerItem) throws Exception {
        drawer(home.get(), drawerItem);
        final ListView list = (ListView) home.get().findMainFragment().getView().findViewById(android.R.id.list);
        assertTrue(Phone.until(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.tvOrder) != null));
        return list;
    }

    /** Starts the activity the intent names, as the phone would, and lets it load. */
    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws Exception {
        // Recovers the activity class from the intent's component name; this unchecked cast is the
        // reason for @SuppressWarnings. Only explicit intents work, because getComponent() returns
        // null for an implicit one.
        Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs the main looper's queued tasks, so work posted during setup has finished before the
        // caller inspects the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Builds the options menu into a RoboMenu through onCreatePanelMenu and returns every item
     * title followed by a comma. For example, items Tracking and Return give "Tracking,Return,",
     * so callers check a prefix with startsWith.
     */
    private static String menu(Activity activity) {
        Menu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            titles.append(menu.getItem(i).getTitle()).append(',');
        }
        return titles.toString();
    }

    /**
     * Takes the latest AlertDialog's set view as a TextView; a dialog with any other view type
     * throws ClassCastException here.
     */
    private static String dialog() {
        return ((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString();
    }

    /**
     * Clicking the spinner opens a dialog, whose item at the given position is then clicked
     * through its shadow. Phone.step() follows so that work triggered by the selection can
     * proceed.
     */
    private static void pick(Activity activity, int spinner, int position) {
        activity.findViewById(spinner).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(position);
        Phone.step();
    }

    private static void send(Activity activity, int item) {
        shadowOf(activity).clickMenuItem(item);
        Phone.step();
    }

    /** What the app asks the server for next. */
    private static HashMap<String, String> nextRequest() {
        // Peeks, without consuming, the next service start recorded for the application, and
        // unwraps the RequestParams parcel under DSService.METHOD_PARAMS_EXTRA into its
        // key-to-value map. It is called right after the action that starts the request.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        return service.<RestService.RequestParams>getParcelableExtra(DSService.METHOD_PARAMS_EXTRA).getParams();
    }

    @Test
    public void ordersFromTheDrawer() throws Exception {
        HomeActivity activity = home(true);
        List<OrderInfo.Entry> lines = new ArrayList<OrderInfo.Entry>();
        // Eleven identical entries, each with id 103 and quantity 1, go into one OrderInfo for
        // placeOrder.
        for (int i = 0; i < 11; i++) {
            OrderInfo.Entry line = new OrderInfo.Entry();
            line.id = "103";
            line.quantity = 1;
            lines.add(line);
        }
        Address address = new Address();
        address.setLine1("100 Example St");
        address.setCity("Exampletown");
        address.setState("CA");
        address.setZipcode("94000");
        address.setPhone("5550100000");
        CreditCardSecured card = new CreditCardSecured();
        card.setId("5001");
        card.setAddress(address);
        card.setFirstName("Terry");
        card.setLastName("Tester");
        // The order is placed before any orders list is opened, so the lists load after it.
        DSServiceHelper.getInstance().placeOrder(new OrderInfo(lines), card, null);
        Phone.step();

        // Open orders: ten a page, the next page when the list is scrolled to its end.
        final ListView open = orders(R.string.open_orders);
        assertEquals("Open orders", activity.getTitle());
        // The adapter also counts footer views, so they are subtracted. The open list has a footer
        // while another page is pending, which leaves 10 real rows here.
        assertEquals(10, open.getAdapter().getCount() - open.getFooterViewsCount());
        // Position 10 is just past rows 0 to 9, the end of the list, which starts the next page.
        // Once that page arrives the footer goes away, and the count, now with no footer, is 11.
        open.setSelection(10);
        assertTrue(Phone.until(() -> open.getFooterViewsCount() == 0));
        assertEquals(11, open.getAdapter().getCount());

        // Shipped: tracking, details, and a return, offered while the order has none.
        final ListView shipped = orders(R.string.shipped_orders);
        View row = shipped.getChildAt(0);
        assertEquals("10000001", text(row, R.id.tvOrder));
        assertEquals("Return", text(row, R.id.order_item_button_third));
        row.findViewById(R.id.order_item_button_second).performClick();
        // The tracking button starts an activity whose data is a URL ending in the order number
        // 10000001.
        assertEquals("http://www.shop.example/track/10000001", shadowOf(activity).getNextStartedActivity().getDataString());
        row.findViewById(R.id.order_item_button_first).performClick();
        // Home is paused and stopped before the details screen is built, as when a new screen
        // covers it; home.restart().resume() later brings it back.
        home.pause().stop();
        final Activity details = open(shadowOf(activity).getNextStartedActivity());
        // Details load after setup, so the test waits for the title text before reading it.
        assertTrue(Phone.until(() -> text(details.getWindow().getDecorView(), R.id.tvTitle).length() > 0));
        assertEquals("Dimmable LED Desk Lamp", text(details.getWindow().getDecorView(), R.id.tvTitle));
        assertEquals("31", text(details.getWindow().getDecorView(), R.id.tvDollarsTotal));
        // Only the first three titles are checked; any items after them are not.
        assertTrue(menu(details).startsWith("Tracking,Return,Shopping cart,"));

        shadowOf(details).clickMenuItem(R.id.action_return);
        final Activity returning = open(shadowOf(details).getNextStartedActivity());
        assertTrue(Phone.until(() -> text(returning.getWindow().getDecorView(), R.id.tvName).length() > 0));
        // Sending with no reason chosen shows a dialog instead of finishing the screen.
        send(returning, R.id.action_send_message);
        assertEquals("Please choose a reason", dialog());
        // Reason 2 is picked, then the message is set to whitespace only, which the next send
        // rejects as empty.
        pick(returning, R.id.spinnerReason, 2);
        ((EditText) returning.findViewById(R.id.editMessage)).setText("  ");
        send(returning, R.id.action_send_message);
        assertEquals("Please enter a message", dialog());
        ((EditText) returning.findViewById(R.id.editMessage)).setText("It arrived broken");
        send(returning, R.id.action_send_message);
        // The screen finishes once the request is handled, and a toast confirms the send.
        assertTrue(Phone.until(returning::isFinishing));
        assertEquals("Your return request has been sent", ShadowToast.getTextOfLatestToast());

        // Back on the list the return is pending: no return and no message yet.
        home.restart().resume();
        // Restarting home lets the shipped list refresh, and its first row then shows the return's
        // status.
        assertTrue(Phone.until(() -> shipped.getChildAt(0).findViewById(R.id.tvReturn).getVisibility() == View.VISIBLE));
        assertEquals("pending", text(shipped.getChildAt(0), R.id.tvReturn));
        // INVISIBLE rather than GONE: the Return button is hidden but keeps its space in the row.
        assertEquals(View.INVISIBLE, shipped.getChildAt(0).findViewById(R.id.order_item_button_third).getVisibility());

        // Returned: the message of the return, asked for by the return's id.
        ListView returned = orders(R.string.returned_orders);
        row = returned.getChildAt(0);
        assertEquals("10000002", text(row, R.id.tvOrder));
        assertEquals("approved", text(row, R.id.tvReturn));
        assertEquals("Message", text(row, R.id.order_item_button_second));
        row.findViewById(R.id.order_item_button_first).performClick();
        Activity returnedDetails = open(shadowOf(activity).getNextStartedActivity());
        // Polls menu() until the details have loaded and Message is the first item.
        assertTrue(Phone.until(() -> menu(returnedDetails).startsWith("Message,")));
        shadowOf(returnedDetails).clickMenuItem(R.id.action_message);
        final Activity message = open(shadowOf(returnedDetails).getNextStartedActivity());
        // The message is requested with return_id 12001, the return's id, not with the order
        // number 10000002.
        assertEquals("12001", nextRequest().get("return_id"));
        final WebView web = (WebView) message.findViewById(R.id.web_view);
        assertTrue(Phone.until(() -> web.getVisibility() == View.VISIBLE));
        // The WebView turns visible once the message arrives, and its HTML was passed through
        // loadDataWithBaseURL.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.startsWith("Your return 12001 was approved."));
    }

    /** The message screen's send item, tapped before the order is read, sends nothing. */
    @Test
    public void messageSentBeforeTheOrderIsRead() throws Exception {
        // Opened straight from an intent with only id and position extras, so no order has been
        // read when the send item is tapped.
        Activity message = open(new Intent(RuntimeEnvironment.getApplication(), ReturnMessageActivity.class)
                .putExtra("id", "10000002").putExtra("position", 0));
        shadowOf(message).clickMenuItem(R.id.action_send_email);
        // Null means the tap started no activity.
        assertNull(shadowOf(message).getNextStartedActivity());
    }

    @Test
    public void contactUsFromTheMenu() throws Exception {
        HomeActivity activity = home(true);
        shadowOf(activity).clickMenuItem(R.id.action_contact_us);
        home.pause().stop();
        final Activity contact = open(shadowOf(activity).getNextStartedActivity());
        final InputValidationView name = (InputValidationView) contact.findViewById(R.id.name);
        InputValidationView email = (InputValidationView) contact.findViewById(R.id.email);
        InputValidationView explanation = (InputValidationView) contact.findViewById(R.id.explanation);
        // Name and email arrive filled in for the signed-in account, so the test waits for the
        // name before reading both fields.
        assertTrue(Phone.until(() -> name.getText().length() > 0));
        assertEquals("Terry Tester", name.getText().toString());
        assertEquals("tester@shop.example", email.getText().toString());

        // Each send exposes one problem at a time: field errors appear through getError(), missing
        // choices through a dialog.
        send(contact, R.id.action_send_message);
        assertEquals("Please write a short description", explanation.getError().toString());
        explanation.setText("Where is my parcel?");
        email.setText("tester shop.example");
        send(contact, R.id.action_send_message);
        assertEquals("Please enter a valid email", email.getError().toString());
        email.setText("tester@shop.example");
        send(contact, R.id.action_send_message);
        assertEquals("Please select a subject", dialog());

        // Customer service adds the type and order spinners; the order status type lists every order.
        pick(contact, R.id.spinnerSubject, 0);
        send(contact, R.id.action_send_message);
        assertEquals("Please select a type", dialog());
        pick(contact, R.id.service_spinner, 3);
        final HintBaseSpinner orders = (HintBaseSpinner) contact.findViewById(R.id.orders_spinner);
        // Waits until an OrdersSpinnerAdapter replaces the spinner's adapter and holds at least
        // two entries.
        assertTrue(Phone.until(() -> orders.getAdapter() instanceof OrdersSpinnerAdapter && orders.getAdapter().getCount() >= 2));
        send(contact, R.id.action_send_message);
        assertEquals("Please select an order", dialog());
        pick(contact, R.id.orders_spinner, 0);

        // Clicked directly rather than through send(), so no Phone.step() runs before
        // nextRequest() peeks at the request.
        shadowOf(contact).clickMenuItem(R.id.action_send_message);
        HashMap<String, String> sent = nextRequest();
        // Subject position 0 is sent as "1", and type position 3 as subsubject "12".
        assertEquals("1", sent.get("subject"));
        assertEquals("12", sent.get("subsubject"));
        assertTrue(Phone.until(contact::isFinishing));
        assertEquals("Your message has been sent", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void faqFromTheMenu() throws Exception {
        // home(false) opens home without signing in.
        HomeActivity activity = home(false);
        shadowOf(activity).clickMenuItem(R.id.action_faq);
        Activity faq = open(shadowOf(activity).getNextStartedActivity());
        final ViewGroup rows = (ViewGroup) faq.findViewById(R.id.container);
        assertTrue(Phone.until(() -> rows.getChildCount() > 0));
        assertEquals("FAQ", faq.getTitle());
        // Row 0 is a section title; row 1 is a question, with its answer in R.id.body.
        assertEquals("Ordering", text(rows.getChildAt(0), R.id.title));
        assertEquals("How do I order?", text(rows.getChildAt(1), R.id.title));
        assertTrue(text(rows.getChildAt(1), R.id.body).startsWith("Open a deal"));
    }
}
