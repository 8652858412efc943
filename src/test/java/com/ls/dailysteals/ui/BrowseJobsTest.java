package com.ls.dailysteals.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.ls.dailysteals.R;
import com.ls.dailysteals.core.service.Phone;
import com.ls.dailysteals.ui.activity.*;
import com.ls.dailysteals.ui.fragment.*;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

    private HomeActivity home;

    @BeforeClass
    public static void startServer() throws Exception {
        ShopServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ShopServer.stop();
    }

    @Before
    public void launch() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Phone.step();
    }

    private AbsListView tab(int pos, int listId) throws Exception {
        ((ViewGroup) home.findViewById(android.R.id.tabs)).getChildAt(pos).performClick();
        Phone.step();
        Fragment f = ((StealsHeistFragment) home.findMainFragment()).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + pos);
        final AbsListView list = (AbsListView) f.getView().findViewById(listId);
        assertTrue(Phone.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        return list;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void dump(String tag, View v) {
        if (v instanceof TextView) System.out.println(tag + " " + v.getResources().getResourceEntryName(v.getId() == -1 ? android.R.id.empty : v.getId()) + "=" + ((TextView) v).getText() + " vis=" + v.getVisibility());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(tag, ((ViewGroup) v).getChildAt(i));
    }

    private <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        System.out.println("NEXT " + next + " " + next.getExtras());
        assertEquals(type.getName(), next.getComponent().getClassName());
        T a = Robolectric.buildActivity(type, next).setup().get();
        Phone.step();
        return a;
    }

    @Test
    public void menu() throws Exception {
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        System.out.println("TITLE " + home.getTitle() + " counter=" + home.findViewById(R.id.counter) + " " + (home.findViewById(R.id.counter) == null ? "" : home.findViewById(R.id.counter).getVisibility()));
        System.out.println("CLICK " + shadowOf(home).clickMenuItem(R.id.action_faq));
        System.out.println("NEXTFAQ " + shadowOf(home).getNextStartedActivity());
        shadowOf(home).clickMenuItem(R.id.action_contact_us);
        System.out.println("NEXTC " + shadowOf(home).getNextStartedActivity());
        shadowOf(home).clickMenuItem(R.id.action_settings);
        System.out.println("NEXTS " + shadowOf(home).getNextStartedActivity());
        dump("TABS", home.findViewById(android.R.id.tabs));
        home.findViewById(R.id.icon).performClick();
        System.out.println("NEXTCART " + shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void soldOutAndHeistDeal() throws Exception {
        AbsListView list = tab(0, android.R.id.list);
        list.performItemClick(null, 3, 0);
        final DealDetailsActivity d = Robolectric.buildActivity(DealDetailsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        Phone.until(() -> d.getTitle().toString().startsWith("Fitness"));
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        Fragment f = null;
        for (Fragment x : d.getSupportFragmentManager().getFragments()) { System.out.println("FRAG " + x + (x == null ? "" : " " + x.getUserVisibleHint() + " " + x.getArguments())); if (x instanceof DealDetailsFragment && x.getUserVisibleHint()) f = x; }
        dump("SOLD", f.getView());
        System.out.println("SOLDVIS timerPanel=" + f.getView().findViewById(R.id.timerPanel).getVisibility() + " spinner=" + f.getView().findViewById(R.id.spinner).getVisibility());
        f.getView().findViewById(R.id.btnGetItNow).performClick();
        System.out.println("SOLDCLICK " + shadowOf(d).getNextStartedActivity() + " " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
        Intent in = new Intent(home, DealDetailsActivity.class).putExtra("id", "201").putExtra("type", "Heists");
        final DealDetailsActivity h = Robolectric.buildActivity(DealDetailsActivity.class, in).setup().get();
        Phone.until(() -> h.findViewById(R.id.container).getVisibility() == View.VISIBLE);
        System.out.println("HTIMER " + text(h.findViewById(R.id.container), R.id.timer));
        android.database.Cursor c = home.getContentResolver().query(com.ls.dailysteals.core.rest.resource.deal.DealCollection.CONTENT_URI, null, com.ls.dailysteals.core.provider.DSProviderData.DealsQuery.SELECTION, null, null);
        System.out.println("STEALSROWS " + c.getCount());
    }

    @Test
    public void stealsTickRefresh() throws Exception {
        final AbsListView list = tab(0, android.R.id.list);
        final TextView timer = (TextView) ((View) list.getParent()).findViewById(R.id.timer);
        final String t0 = timer.getText().toString();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        System.out.println("TICK " + Phone.until(() -> !timer.getText().toString().equals(t0)) + " " + t0 + " -> " + timer.getText());
        System.out.println("CHILDREN " + list.getChildCount() + " h=" + list.getHeight());
        final com.android.volley.toolbox.NetworkImageView thumb = (com.android.volley.toolbox.NetworkImageView) list.getChildAt(0).findViewById(R.id.thumb);
        System.out.println("IMG " + thumb.getImageURL() + " " + Phone.until(() -> thumb.getDrawable() != null));
        long down = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, 0, 10, 10, 0));
        for (int y = 20; y <= list.getHeight() + 10; y += 20) list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + y, 2, 10, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 999, 1, 10, list.getHeight() + 10, 0));
        System.out.println("AFTERPULL vis=" + list.getVisibility() + " svc=" + shadowOf(home.getApplication()).peekNextStartedService());
        System.out.println("RELOAD " + Phone.until(() -> list.getVisibility() == View.VISIBLE));
    }

    @Test
    public void getItNow() throws Exception {
        AbsListView list = tab(0, android.R.id.list);
        list.performItemClick(null, 0, 0);
        org.robolectric.android.controller.ActivityController<DealDetailsActivity> c = Robolectric.buildActivity(DealDetailsActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        final DealDetailsActivity d = c.get();
        Phone.until(() -> d.findViewById(R.id.container).getVisibility() == View.VISIBLE);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        View page = d.findViewById(R.id.container);
        System.out.println("FEATURES " + ((ViewGroup) page.findViewById(R.id.features)).getChildCount());
        final com.android.volley.toolbox.NetworkImageView thumb = (com.android.volley.toolbox.NetworkImageView) page.findViewById(R.id.pager).findViewById(R.id.thumb);
        System.out.println("GIMG " + thumb.getImageURL() + " " + Phone.until(() -> thumb.getDrawable() != null) + " pages=" + ((android.support.v4.view.ViewPager) page.findViewById(R.id.pager)).getAdapter().getCount());
        thumb.performClick();
        Intent img = shadowOf(d).getNextStartedActivity();
        System.out.println("IMGNEXT " + img + " " + img.getExtras());
        ImageDetailActivity ia = Robolectric.buildActivity(ImageDetailActivity.class, img).setup().get();
        Phone.step();
        System.out.println("IA ab=" + ia.getSupportActionBar().isShowing() + " full=" + (ia.getWindow().getAttributes().flags & 1024) + " ind=" + ia.findViewById(R.id.indicator));
        page.findViewById(R.id.btnGetItNow).performClick();
        Phone.step();
        System.out.println("DIALOG " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
        android.app.AlertDialog dlg = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dump("DLG", dlg.getWindow().getDecorView());
        android.widget.ListView opts = (android.widget.ListView) ((ViewGroup) dlg.findViewById(android.R.id.custom)).getChildAt(0);
        opts.performItemClick(opts.getChildAt(1), 1, opts.getAdapter().getItemId(1));
        Phone.step();
        Intent cart = shadowOf(d).getNextStartedActivity();
        System.out.println("CART " + cart);
        c.pause().stop().restart().start().resume();
        Phone.step();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        page = d.findViewById(R.id.container);
        System.out.println("AGAIN " + text(page, R.id.btnGetItNow) + " features=" + ((ViewGroup) page.findViewById(R.id.features)).getChildCount());
        android.view.Menu m = shadowOf(d).getOptionsMenu();
        for (int i = 0; m != null && i < m.size(); i++) System.out.println("DMENU " + m.getItem(i).getTitle() + " av=" + m.getItem(i).getActionView());
        android.database.Cursor cc = d.getContentResolver().query(com.ls.dailysteals.core.rest.resource.cart.ShoppingCartItem.CONTENT_URI, null, null, null, null);
        while (cc.moveToNext()) System.out.println("ROWCART " + android.database.DatabaseUtils.dumpCurrentRowToString(cc));
    }
    @Test
    public void heists() throws Exception {
        AbsListView list = tab(1, android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) dump("HEIST" + i, list.getAdapter().getView(i, null, list));
        list.performItemClick(null, 1, 0);
        HeistCollectionActivity coll = open(home, HeistCollectionActivity.class);
        Phone.until(() -> false);
        System.out.println("TITLE " + coll.getTitle() + " / " + coll.getSupportActionBar().getTitle());
        dump("COLL", coll.getWindow().getDecorView());
    }

    @Test
    public void iceMonkey() throws Exception {
        AbsListView grid = tab(2, R.id.grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) dump("ICE" + i, grid.getAdapter().getView(i, null, grid));
        grid.performItemClick(null, 0, 0);
        DealDetailsActivity d = open(home, DealDetailsActivity.class);
        Phone.until(() -> false);
        System.out.println("TITLE " + d.getTitle());
        dump("ICED", d.getWindow().getDecorView());
    }

    @Test
    public void details() throws Exception {
        AbsListView list = tab(0, android.R.id.list);
        list.performItemClick(null, 0, 0);
        DealDetailsActivity d = open(home, DealDetailsActivity.class);
        Phone.until(() -> false);
        System.out.println("TITLE " + d.getTitle());
        dump("DD", d.getWindow().getDecorView());
    }
}
