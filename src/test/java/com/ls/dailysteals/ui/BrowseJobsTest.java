/*
 * Runs the app's browsing screens under Robolectric as a user would. Each test starts at a fresh
 * HomeActivity, clicks tabs, rows, menus and buttons, and checks the texts, visibility and started
 * activities that result; the class rule starts the replacement shop server once for the class.
 * Phone.step hands started service intents to the service and runs the main looper, Phone.until
 * repeats that until a condition holds, and second advances the clock. The helpers read a screen's
 * texts, follow the activity it started, find the shown pager page and fake a pull-to-refresh
 * gesture. The order of calls matters, because assertNext and step consume what they read.
 */
package com.ls.dailysteals.ui;

import static com.ls.dailysteals.ui.UserSteps.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ls.dailysteals.R;
import com.ls.dailysteals.core.provider.DSProviderData;
import com.ls.dailysteals.core.rest.resource.cart.ShoppingCartItem;
import com.ls.dailysteals.core.rest.resource.deal.DealCollection;
import com.ls.dailysteals.core.service.Phone;
import com.ls.dailysteals.ui.activity.AppPreferencesActivity;
import com.ls.dailysteals.ui.activity.ContactUsActivity;
import com.ls.dailysteals.ui.activity.DealDetailsActivity;
import com.ls.dailysteals.ui.activity.HeistCollectionActivity;
import com.ls.dailysteals.ui.activity.HomeActivity;
import com.ls.dailysteals.ui.activity.ImageDetailActivity;
import com.ls.dailysteals.ui.activity.ShoppingCartActivity;
import com.ls.dailysteals.ui.activity.TextDataActivity;
import com.ls.dailysteals.ui.adapter.SelectedChoiceAdapter;
import com.ls.dailysteals.ui.fragment.ShoppingCartFragment;
import com.ls.dailysteals.ui.fragment.StealsHeistFragment;
import com.ls.dailysteals.ui.view.spinner.HintBaseSpinner;
import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import shopserver.ShopServer;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;


/** The browse jobs, run from HomeActivity as a user runs them, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

    private HomeActivity home;

    @ClassRule
    public static final TestRule SERVER = Phone.server();

    @Before
    public void launch() {
        // setup takes the activity from create through resume; the step then runs the service
        // calls it asked for at start-up.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Phone.step();
    }

    @Test
    public void homeShowsTabsDrawerAndMenu() throws Exception {
        // Once laid out by the extra second, the tabs and drawer rows can be read.
        second();
        assertEquals("Steals", home.getTitle().toString());
        assertEquals(Arrays.asList("STEALS", "HEIST", "ICE MONKEY"), texts(home.findViewById(android.R.id.tabs)));
        ListView drawer = (ListView) home.findViewById(R.id.menu);
        // The drawer lists six entries; the clicks below pick index 5, Shopping cart, then index
        // 0, Deals.
        assertEquals(Arrays.asList("Deals", "Profile", "Sign in", "Create account", "Orders", "Shopping cart"),
                rows(drawer));
        drawer.performItemClick(null, 5, drawer.getAdapter().getItemId(5));
        Phone.step();
        assertTrue(home.findMainFragment() instanceof ShoppingCartFragment);
        drawer.performItemClick(null, 0, drawer.getAdapter().getItemId(0));
        Phone.step();
        assertTrue(home.findMainFragment() instanceof StealsHeistFragment);

        // With nothing in the cart, the counter badge is gone.
        assertEquals(View.GONE, home.findViewById(R.id.counter).getVisibility());
        home.findViewById(R.id.icon).performClick();
        // Each assertNext takes the next started activity off Robolectric's queue, so these checks
        // must run in the order the screens were started.
        assertNext(home, ShoppingCartActivity.class);
        shadowOf(home).clickMenuItem(R.id.action_faq);
        assertEquals("FAQ", assertNext(home, TextDataActivity.class).getStringExtra("type"));
        shadowOf(home).clickMenuItem(R.id.action_contact_us);
        assertNext(home, ContactUsActivity.class);
        shadowOf(home).clickMenuItem(R.id.action_settings);
        assertNext(home, AppPreferencesActivity.class);
    }

    @Test
    public void stealsListTicksAndRefreshes() throws Exception {
        final AbsListView list = tab(0, android.R.id.list);
        // The server's steals list has five deals, and the fourth (index 3) is the sold-out one.
        assertEquals(5, list.getAdapter().getCount());
        // row builds a fresh, detached view from the adapter, so its texts can be read whether or
        // not the list is laid out.
        View first = row(list, 0);
        assertEquals("Wireless Earbuds with Charging Case", text(first, R.id.title));
        assertEquals("$19.99", text(first, R.id.price));
        TextView retail = (TextView) first.findViewById(R.id.retail_price);
        assertEquals("$49.99", retail.getText().toString());
        // The retail price is drawn struck through.
        assertTrue((retail.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(View.GONE, first.findViewById(R.id.sold_out).getVisibility());
        assertEquals("Fitness Tracker Band", text(row(list, 3), R.id.title));
        assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.sold_out).getVisibility());

        second();
        // Unlike row, getChildAt(0) is the view the list actually shows, available once second has
        // laid it out; its image URL asks for the icon size.
        NetworkImageView thumb = (NetworkImageView) list.getChildAt(0).findViewById(R.id.thumb);
        assertEquals("http://www.shop.example/img/101.png?size=icon", thumb.getImageURL());
        assertLoaded(thumb);

        final TextView timer = (TextView) ((View) list.getParent()).findViewById(R.id.timer);
        // Phone.until steps until the countdown shows text; it must then match 19:5x:xx and change
        // after one more second.
        assertTrue(Phone.until(() -> timer.getText().length() > 0));
        final String shown = timer.getText().toString();
        assertTrue(shown, shown.matches("19:5\\d:\\d\\d"));
        second();
        assertTrue(Phone.until(() -> !timer.getText().toString().equals(shown)));

        pull(list);
        // A pull hides the list at once and starts a service call; the peek must come before
        // Phone.until, which hands that intent to the service and removes it from the queue.
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertNotNull(shadowOf(home.getApplication()).peekNextStartedService());
        assertTrue(Phone.until(() -> list.getVisibility() == View.VISIBLE));
        assertEquals(5, list.getAdapter().getCount());
    }

    /** The network drops and comes back: a refresh that then fails says so. */
    @Test
    public void failedRefreshAfterTheNetworkCameBackIsShown() throws Exception {
        AbsListView list = tab(0, android.R.id.list);
        // The network is dropped and restored through connectivity broadcasts, each followed by a
        // step so the app handles it, before the server is stopped.
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Phone.step();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Phone.step();
        // With the server down the refresh fails, and the error text must appear as the latest
        // toast.
        ShopServer.stop();
        try {
            pull(list);
            assertTrue(Phone.until(() -> home.getString(R.string.status_error_occurred).equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            // The class rule starts the server only once, so it is restarted here even when the
            // assertion fails; otherwise every later test in the class would run without it.
            ShopServer.start();
        }
    }

    @Test
    public void heistOpensItsCollection() throws Exception {
        AbsListView list = tab(1, android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // Heist rows show the time left as days, hours and minutes; only the minutes vary with
        // when the test runs.
        assertTrue(text(row(list, 0), R.id.timer_value).matches("02 days 01 hrs \\d\\d mins"));
        assertTrue(text(row(list, 1), R.id.timer_value).matches("01 days 05 hrs \\d\\d mins"));

        // Position 1 is the second heist, Gadget Heist, whose collection screen next then runs.
        list.performItemClick(null, 1, 0);
        final HeistCollectionActivity heist = next(home, HeistCollectionActivity.class).get();
        // The collection loads after start: the title, the shown page and its timer text all have
        // to arrive before the page is read.
        assertTrue(Phone.until(() -> "Gadget Heist".equals(String.valueOf(heist.getTitle()))
                && shownPage(heist) != null && text(shownPage(heist), R.id.timer).length() > 0));
        View page = shownPage(heist);
        assertTrue(text(page, R.id.timer).matches("01 days 05 hrs \\d\\d mins"));
        AbsListView deals = (AbsListView) page.findViewById(android.R.id.list);
        assertEquals(2, deals.getAdapter().getCount());
        // texts reads every visible, non-empty text of the row in layout order: title, price, then
        // retail price.
        assertEquals(Arrays.asList("Portable Power Bank 10000 mAh", "$15.99", "$39.99"), texts(row(deals, 0)));
        assertEquals("Bluetooth Speaker", text(row(deals, 1), R.id.title));
    }

    @Test
    public void iceMonkeyGridOpensDetails() throws Exception {
        AbsListView grid = tab(2, R.id.grid);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(Arrays.asList("Mystery Tech Box", "$9", "$30"), texts(row(grid, 0)));

        // Row 1 of the grid is Phone Stand; next runs its details screen from the intent home
        // started.
        grid.performItemClick(null, 1, 0);
        View deal = shownDeal(next(home, DealDetailsActivity.class).get());
        assertEquals("Phone Stand", text(deal, R.id.tvDesc));
        assertEquals("Deals till sold out", text(deal, R.id.timer_title));
        assertEquals("", text(deal, R.id.timer));
    }

    @Test
    public void dealDetailsGetItNowAddsToCart() throws Exception {
        tab(0, android.R.id.list).performItemClick(null, 0, 0);
        ActivityController<DealDetailsActivity> controller = next(home, DealDetailsActivity.class);
        final DealDetailsActivity details = controller.get();
        View deal = shownDeal(details);
        assertEquals("Wireless Earbuds with Charging Case", details.getTitle().toString());
        // The details screen shows whole dollars: the list row's $49.99 and $19.99 appear as $49
        // and $19, with $30 saved at 60%.
        assertEquals(Arrays.asList("$49", "$30", "60%", "$19"), Arrays.asList(text(deal, R.id.tvListPrice),
                text(deal, R.id.tvYourSave), text(deal, R.id.tvDiscount), text(deal, R.id.tvYourPrice)));
        assertEquals("Wireless Earbuds with Charging Case", text(deal, R.id.tvDesc));
        assertTrue(text(deal, R.id.tvOverview).startsWith("Small true wireless earbuds"));
        assertTrue(text(deal, R.id.timer).matches("19:5\\d:\\d\\d"));
        assertEquals(View.GONE, deal.findViewById(R.id.sold_out).getVisibility());
        ViewGroup tabs = (ViewGroup) deal.findViewById(android.R.id.tabs);
        assertEquals(Arrays.asList("OVERVIEW", "FEATURES"), texts(tabs));
        // The FEATURES tab swaps the overview for the feature rows; their count is kept to check
        // that a restart does not add them twice.
        tabs.getChildAt(1).performClick();
        assertEquals(View.GONE, deal.findViewById(R.id.overview).getVisibility());
        ViewGroup features = (ViewGroup) deal.findViewById(R.id.features);
        assertTrue(texts(features).containsAll(Arrays.asList("Brand", "Acme Audio", "What you get")));
        int featureRows = features.getChildCount();
        // No option is chosen yet, so the spinner shows its hint.
        assertEquals(Arrays.asList("Select option"), texts(deal.findViewById(R.id.spinner)));
        assertEquals("GET IT NOW", text(deal, R.id.btnGetItNow));

        // Get it now without an option opens a dialog listing the options; choosing White, row 1,
        // adds the deal to the cart and opens the cart screen.
        deal.findViewById(R.id.btnGetItNow).performClick();
        Phone.step();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView options = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        assertEquals(Arrays.asList("Black", "White"), rows(options));
        options.performItemClick(null, 1, options.getAdapter().getItemId(1));
        Phone.step();
        assertNext(details, ShoppingCartActivity.class);
        assertEquals(Arrays.asList("White"), cart());

        // After the screen is left and resumed, the button must come to read ADD MORE and the cart
        // counter must show 1.
        controller.pause().stop().restart().resume();
        assertTrue(Phone.until(() -> "ADD MORE".equals(text(shownPage(details), R.id.btnGetItNow))));
        second();
        deal = shownPage(details);
        assertEquals("1", text(details.getWindow().getDecorView(), R.id.counter));
        assertEquals(featureRows, ((ViewGroup) deal.findViewById(R.id.features)).getChildCount());
        HintBaseSpinner spinner = (HintBaseSpinner) deal.findViewById(R.id.spinner);
        // This time the option is chosen in the spinner first, so the button adds Black directly;
        // cart returns rows in _id order, White before Black.
        spinner.performClick();
        ListView picker = ShadowAlertDialog.getLatestAlertDialog().getListView();
        picker.performItemClick(null, 0, 0);
        assertEquals(Arrays.asList("Black"), texts(spinner));
        deal.findViewById(R.id.btnGetItNow).performClick();
        assertNext(details, ShoppingCartActivity.class);
        assertEquals(Arrays.asList("White", "Black"), cart());
    }

    /** The steals page gets back the row the deal's screen chose, through the home screen. */
    @Test
    public void dealResultReachesTheStealsPage() throws Exception {
        AbsListView list = tab(0, android.R.id.list);
        list.performItemClick(null, 0, 0);
        Intent deal = assertNext(home, DealDetailsActivity.class);
        // The home screen gets the result as if the details screen had finished with
        // position.select 2, and after the refresh the steals adapter must mark row 2 as selected.
        shadowOf(home).receiveResult(deal, Activity.RESULT_OK, new Intent().putExtra("position.select", 2));
        pull(list);
        assertTrue(Phone.until(() -> list.getVisibility() == View.VISIBLE));
        assertArrayEquals(new int[] {2}, ((SelectedChoiceAdapter) list.getAdapter()).getSelectedPositions());
    }

    /** A stored deal that no longer reads (an older app's data) leaves its screen open. */
    @Test
    public void unreadableStoredDealOpens() throws Exception {
        tab(0, android.R.id.list);
        ContentValues corrupt = new ContentValues();
        // Three arbitrary bytes replace deal 101's stored details, so they can no longer be read
        // back.
        corrupt.put(DSProviderData.DEALS_DETAILS, new byte[] {1, 2, 3});
        home.getContentResolver().update(DealCollection.CONTENT_URI, corrupt, DSProviderData.DEALS_ID + "=?",
                new String[] {"101"});
        Intent intent = new Intent(home, DealDetailsActivity.class).putExtra("id", "101").putExtra("type", "Steals");
        // Started directly with the id and type extras, the screen must still fetch the deal, show
        // its title and stay open a second later.
        DealDetailsActivity details = Robolectric.buildActivity(DealDetailsActivity.class, intent).setup().get();
        assertTrue(Phone.until(() -> "Wireless Earbuds with Charging Case".equals(String.valueOf(details.getTitle()))));
        second();
        assertFalse(details.isFinishing());
    }

    @Test
    public void galleryImageOpensFullScreen() throws Exception {
        tab(0, android.R.id.list).performItemClick(null, 1, 0);
        DealDetailsActivity details = next(home, DealDetailsActivity.class).get();
        View deal = shownDeal(details);
        ViewPager gallery = (ViewPager) deal.findViewById(R.id.pager);
        // This deal has a single gallery image, requested at the medium size.
        assertEquals(1, gallery.getAdapter().getCount());
        assertTrue(deal.findViewById(R.id.indicator) instanceof CirclePageIndicator);
        NetworkImageView image = (NetworkImageView) gallery.findViewById(R.id.thumb);
        String url = "http://www.shop.example/img/102.png?size=medium";
        assertEquals(url, image.getImageURL());
        assertLoaded(image);

        image.performClick();
        ImageDetailActivity full = next(details, ImageDetailActivity.class).get();
        // The full-screen activity gets the image URL as its id extra, hides its action bar and
        // sets the full-screen window flag.
        assertEquals(url, full.getIntent().getStringExtra("id"));
        assertFalse(full.getSupportActionBar().isShowing());
        assertTrue((full.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(full.findViewById(R.id.indicator) instanceof CirclePageIndicator);
        second();
        NetworkImageView fullImage = (NetworkImageView) ((ViewGroup) shownPage(full)).getChildAt(0);
        assertEquals(url, fullImage.getImageURL());
        assertLoaded(fullImage);
    }

    @Test
    public void fetchingAnUnlistedDealKeepsTheSteals() throws Exception {
        tab(0, android.R.id.list);
        // Deal 201 is not among the steals; fetching it for its own screen must leave the five
        // stored steals rows in place.
        Intent intent = new Intent(home, DealDetailsActivity.class).putExtra("id", "201").putExtra("type", "Heists");
        View deal = shownDeal(Robolectric.buildActivity(DealDetailsActivity.class, intent).setup().get());
        assertEquals("Chef Knife 8 inch", text(deal, R.id.tvDesc));
        Cursor steals = home.getContentResolver().query(DealCollection.CONTENT_URI, null,
                DSProviderData.DealsQuery.SELECTION, null, null);
        assertEquals(5, steals.getCount());
        steals.close();
    }

    /** Advances the clock a second: the screens get laid out and the timers tick. */
    private static void second() {
        // idleMainLooper also runs the tasks posted within that second, in time order.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Clicks a home tab and waits for its list from the server. */
    private AbsListView tab(int position, int listId) throws Exception {
        ((ViewGroup) home.findViewById(android.R.id.tabs)).getChildAt(position).performClick();
        Phone.step();
        // FragmentPagerAdapter tags each page android:switcher:<pager id>:<position>, which is how
        // the tab's page fragment is found.
        Fragment page = ((StealsHeistFragment) home.findMainFragment()).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
        final AbsListView list = (AbsListView) page.getView().findViewById(listId);
        // Waits up to Phone.until's ten seconds for the server's rows to reach the adapter.
        assertTrue(Phone.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        return list;
    }

    private static View row(AbsListView list, int position) {
        // A null convert view makes the adapter inflate a new row on each call; that row is never
        // attached to the list.
        return list.getAdapter().getView(position, null, list);
    }

    private static List<String> rows(AbsListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Adds all texts of each row in turn, so the result may hold several entries per row.
            rows.addAll(texts(row(list, i)));
        }
        return rows;
    }

    /** The non-empty texts a view shows, in order. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // Invisible or gone views are skipped together with all their children, empty TextViews
        // add nothing, and the texts kept are trimmed.
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView
                && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
        } else if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static Intent assertNext(Activity from, Class<? extends Activity> type) {
        // Consumes the next started activity; if none was started the intent is null and
        // getComponent throws, failing the test.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Runs the activity the screen started, as the phone would. */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // setup runs the new activity to resumed, and the step runs the service calls it
        // requested.
        ActivityController<T> controller = Robolectric.buildActivity(type, assertNext(from, type)).setup();
        Phone.step();
        return controller;
    }

    /** The view of the page a details pager shows. */
    private static View shownPage(FragmentActivity activity) {
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            // getFragments can hold null entries; the shown page is the first one with the
            // user-visible hint and a created view.
            if (page != null && page.getUserVisibleHint() && page.getView() != null) {
                return page.getView();
            }
        }
        return null;
    }

    private static View shownDeal(final DealDetailsActivity details) throws Exception {
        // The container turns visible once the deal's data is in, and the extra second lays it out
        // before it is returned.
        assertTrue(Phone.until(() -> shownPage(details) != null
                && shownPage(details).findViewById(R.id.container).getVisibility() == View.VISIBLE));
        second();
        return shownPage(details);
    }

    private static void assertLoaded(final NetworkImageView image) throws Exception {
        // Volley hands over the pictures it fetched a tenth of a second later.
        assertTrue(Phone.until(() -> {
            // Each attempt advances the looper 100 ms before checking for a loaded bitmap.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return image.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) image.getDrawable()).getBitmap() != null;
        }));
    }

    /** Drags the list down by its height, as a finger pulling to refresh. */
    private static void pull(View list) {
        // All events share one timestamp, so the gesture has no duration.
        long time = SystemClock.uptimeMillis();
        int height = list.getHeight();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Moves in 20 px steps from y 20 up to the height plus 10: for a 400 px list that is 20
        // moves, then the finger lifts at y 410. A list of height 0 gets no moves at all.
        for (int y = 20; y <= height + 10; y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 10, height + 10, 0));
    }

    /** The options of the cart's rows. */
    private List<String> cart() {
        List<String> options = new ArrayList<String>();
        // Reads the option_name column of every cart row, sorted by _id.
        Cursor cursor = home.getContentResolver().query(ShoppingCartItem.CONTENT_URI,
                new String[] {"option_name"}, null, null, "_id");
        while (cursor.moveToNext()) {
            options.add(cursor.getString(0));
        }
        cursor.close();
        return options;
    }
}
