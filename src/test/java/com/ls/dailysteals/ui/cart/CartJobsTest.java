package com.ls.dailysteals.ui.cart;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.ActionMode;
import com.ls.dailysteals.R;
import com.ls.dailysteals.core.service.DSServiceHelper;
import com.ls.dailysteals.core.service.Phone;
import com.ls.dailysteals.core.user.UserManager;
import com.ls.dailysteals.ui.activity.*;
import com.ls.dailysteals.ui.fragment.*;
import com.ls.dailysteals.ui.view.InputValidationView;
import com.ls.dailysteals.ui.view.spinner.HintBaseSpinner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class CartJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        ShopServer.start();
    }

    @AfterClass
    public static void stop() {
        ShopServer.stop();
    }

    static void p(Object o) {
        System.out.println("@@ " + o);
    }

    /** Opens the deal as the deals list does and presses "Get it now" (its second option if it has any). */
    static void buy(String id) throws Exception {
        final DealDetailsActivity deal = Robolectric.buildActivity(DealDetailsActivity.class,
                new Intent().putExtra("id", id).putExtra("position", 0).putExtra("type", "Steals")).setup().get();
        assertTrue(Phone.until(() -> deal.findViewById(R.id.btnGetItNow).hasOnClickListeners()));
        HintBaseSpinner options = (HintBaseSpinner) deal.findViewById(R.id.spinner);
        if (options.getVisibility() == View.VISIBLE) {
            pick(options, 1);
        }
        deal.findViewById(R.id.btnGetItNow).performClick();
        Phone.step();
    }

    static void pick(HintBaseSpinner spinner, int item) {
        spinner.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        Phone.step();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String texts(View v) {
        if (v instanceof TextView) {
            return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString().replace('\n', '/') + "|" : "";
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            sb.append("\n   [" + texts(list.getAdapter().getView(i, null, list)) + "]");
        }
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T frag(FragmentActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f != null && type.isInstance(f) && f.isAdded()) {
                return (T) f;
            }
        }
        return null;
    }

    static ActionMode mode(Fragment f) throws Exception {
        Field field = ListDetailsFragment.class.getDeclaredField("actionMode");
        field.setAccessible(true);
        return (ActionMode) field.get(f);
    }

    static void action(ListDetailsFragment f, ListView list, int row, int item) throws Exception {
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        Phone.step();
        ActionMode mode = mode(f);
        p("mode " + mode + " title " + (mode == null ? null : mode.getTitle()));
        f.onActionItemClicked(mode, mode.getMenu().findItem(item));
        Phone.step();
    }

    static void type(View root, int id, String text) {
        ((InputValidationView) root.findViewById(id)).setText(text);
    }

    static void settle() throws Exception {
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            Phone.step();
            Thread.sleep(20);
        }
    }

    static void later(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static HomeActivity drawer(int item) throws Exception {
        return drawer(Robolectric.buildActivity(HomeActivity.class).setup().get(), item);
    }

    static HomeActivity drawer(HomeActivity home, int item) throws Exception {
        Phone.step();
        ListView menu = (ListView) home.findViewById(R.id.menu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (menu.getAdapter().getItemId(i) == item) {
                menu.performItemClick(null, i, item);
            }
        }
        Phone.step();
        return home;
    }

    static void signIn() throws Exception {
        DSServiceHelper.getInstance().login("tester@shop.example", "steals123");
        assertTrue(Phone.until(() -> !UserManager.getInstance().isUndefined()));
    }

    @Test
    public void cart() throws Exception {
        buy("101");
        buy("103");
        final HomeActivity home = drawer(R.string.shopping_cart);
        final View root = home.findMainFragment().getView();
        final ListView list = (ListView) root.findViewById(android.R.id.list);
        Phone.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        p("rows" + rows(list));
        p("totals " + text(root, R.id.totalItems) + " / " + text(root, R.id.totalPrice));
        p("nav " + home.getSupportActionBar().getNavigationMode() + " children " + list.getChildCount() + " main " + home.findMainFragment());

        View q = list.getChildAt(0).findViewById(R.id.quantity);
        q.performClick();
        Phone.step();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        net.simonvt.numberpicker.NumberPicker picker = (net.simonvt.numberpicker.NumberPicker) d.findViewById(R.id.quantity);
        p("picker " + picker.getMinValue() + ".." + picker.getMaxValue() + " = " + picker.getValue());
        picker.setValue(3);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.until(() -> rows(list).contains("|3|"));
        Phone.step();
        p("after qty rows" + rows(list));
        p("totals " + text(root, R.id.totalItems) + " / " + text(root, R.id.totalPrice));

        home.getSupportActionBar().setSelectedNavigationItem(1);
        Phone.step();
        later(1);
        Phone.step();
        p("after sort name rows" + rows(list) + " selnav " + home.getSupportActionBar().getSelectedNavigationIndex());
        home.getSupportActionBar().setSelectedNavigationItem(0);
        Phone.step();
        later(1);
        Phone.step();
        p("after sort price rows" + rows(list));

        while (shadowOf(home).getNextStartedActivityForResult() != null);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent details = shadowOf(home).getNextStartedActivityForResult().intent;
        p("details intent " + details + " " + details.getExtras());
        ActivityController<ShoppingCartItemDetailsActivity> dc = Robolectric.buildActivity(ShoppingCartItemDetailsActivity.class, details).setup();
        final ShoppingCartItemDetailsActivity da = dc.get();
        final int[] ticks = {0};
        da.registerObserver(new com.ls.dailysteals.util.Timer.Observer() {
            public void onTimeChanged(long t) { ticks[0]++; }
        });
        Phone.until(() -> da.findViewById(R.id.timer) != null && ((TextView) da.findViewById(R.id.timer)).length() > 0);
        p("details title " + da.getTitle() + " texts " + texts(da.findViewById(R.id.pager)));
        String t0 = text(da.getWindow().getDecorView(), R.id.timer);
        int k0 = ticks[0];
        Thread.sleep(1000);
        later(1);
        for (Looper l : org.robolectric.shadows.ShadowLooper.getAllLoopers()) {
            if (l != Looper.getMainLooper()) shadowOf(l).idle();
        }
        Phone.step();
        p("timer " + t0 + " -> " + text(da.getWindow().getDecorView(), R.id.timer) + " ticks " + k0 + " -> " + ticks[0] + " loopers " + org.robolectric.shadows.ShadowLooper.getAllLoopers().size());
        dc.pause().stop().destroy();
        Field tr = com.ls.dailysteals.util.Timer.class.getDeclaredField("targetToRequest");
        tr.setAccessible(true);
        p("timer requests after destroy " + ((java.util.Map) tr.get(com.ls.dailysteals.util.Timer.with(da))).containsKey(da));

        ShoppingCartFragment f = (ShoppingCartFragment) home.findMainFragment();
        action(f, list, 0, R.id.menu_action_delete);
        p("after delete rows" + rows(list));
        p("totals " + text(root, R.id.totalItems) + " / " + text(root, R.id.totalPrice));
        Phone.until(() -> list.getAdapter().getCount() == 1);
        p("after delete reload rows" + rows(list));
        action(f, list, 0, R.id.menu_action_delete_all);
        Phone.until(() -> root.findViewById(R.id.shopNow) != null);
        Phone.step();
        p("content vis " + root.findViewById(R.id.content).getVisibility() + " container " + texts(root.findViewById(R.id.container)) + " nav " + home.getSupportActionBar().getNavigationMode());
        root.findViewById(R.id.shopNow).performClick();
        Phone.step();
        p("shop now main " + home.findMainFragment());
    }

    @Test
    public void checkout() throws Exception {
        buy("101");
        buy("103");
        final HomeActivity home = drawer(R.string.shopping_cart);
        final View root = home.findMainFragment().getView();
        final ListView list = (ListView) root.findViewById(android.R.id.list);
        Phone.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        root.findViewById(R.id.secureCheckout).performClick();
        Intent ci = shadowOf(home).getNextStartedActivityForResult().intent;
        p("checkout intent " + ci);
        ActivityController<CheckoutActivity> kc = Robolectric.buildActivity(CheckoutActivity.class, ci).setup();
        final CheckoutActivity k = kc.get();
        final Button next = (Button) k.findViewById(R.id.next_button);
        Phone.step();
        final android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) k.findViewById(R.id.pager);
        p("pages " + pager.getAdapter().getCount() + " current " + pager.getCurrentItem() + " next " + next.isEnabled() + " " + next.getText() + " seq " + k.onGetModel().getCurrentPageSequence().size());
        SignInFragment sign = frag(k, SignInFragment.class);
        sign.getView().findViewById(R.id.create_account).performClick();
        Intent su = shadowOf(k).getNextStartedActivityForResult().intent;
        p("signup intent " + su);
        kc.pause();
        final SignUpActivity s = Robolectric.buildActivity(SignUpActivity.class, su).setup().get();
        View form = s.findViewById(R.id.create).getRootView();
        type(form, R.id.email, "new.buyer@shop.example");
        type(form, R.id.password, "secret99");
        type(form, R.id.firstName, "Nora");
        type(form, R.id.lastName, "Buyer");
        s.findViewById(R.id.create).performClick();
        Phone.until(() -> s.isFinishing());
        p("signup result " + shadowOf(s).getResultCode() + " user " + UserManager.getInstance().isUndefined());
        shadowOf(k).receiveResult(su, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        kc.resume();
        Phone.step();
        p("after signup: main " + k.findMainFragment() + " pages " + pager.getAdapter().getCount() + " cur " + pager.getCurrentItem() + " seq " + k.onGetModel().getCurrentPageSequence().size());
        final ChooseCreditCardFragment cards = frag(k, ChooseCreditCardFragment.class);
        p("cards frag " + cards + " next " + next.isEnabled());
        settle();
        p("cards view " + texts(cards.getView()) + " empty vis " + cards.getView().findViewById(R.id.empty_container).getVisibility() + " next " + next.isEnabled() + " pages " + pager.getAdapter().getCount());
        cards.getView().findViewById(R.id.add_card).performClick();
        Intent ai = shadowOf(k).getNextStartedActivityForResult().intent;
        p("add card intent " + ai + " " + ai.getExtras());
        kc.pause();
        final AddCreditCardActivity a = Robolectric.buildActivity(AddCreditCardActivity.class, ai).setup().get();
        final Button anext = (Button) a.findViewById(R.id.next_button);
        Phone.until(() -> ((InputValidationView) a.findViewById(R.id.firstName)).getText().length() > 0);
        p("prefilled " + ((InputValidationView) a.findViewById(R.id.firstName)).getText() + " " + ((InputValidationView) a.findViewById(R.id.lastName)).getText() + " next " + anext.isEnabled());
        View w = a.getWindow().getDecorView();
        type(w, R.id.creditCardNumber, "5555555555554444");
        type(w, R.id.ccvNumber, "123");
        pick((HintBaseSpinner) a.findViewById(R.id.month), 3);
        pick((HintBaseSpinner) a.findViewById(R.id.year), 4);
        anext.performClick();
        Phone.step();
        type(w, R.id.address, "1 Main St");
        type(w, R.id.city, "Albany");
        pick((HintBaseSpinner) a.findViewById(R.id.state), 31);
        type(w, R.id.zip, "12207");
        type(w, R.id.phone, "5551234567");
        p("billing next " + anext.isEnabled() + " state " + ((HintBaseSpinner) a.findViewById(R.id.state)).getSelectedItem());
        anext.performClick();
        Phone.step();
        ((CompoundButton) a.findViewById(R.id.saveCard)).setChecked(true);
        Phone.step();
        p("options page: next text " + anext.getText() + " enabled " + anext.isEnabled());
        anext.performClick();
        Phone.step();
        Dialog dlg = ShadowDialog.getLatestDialog();
        p("confirm " + texts(dlg.getWindow().getDecorView()));
        ((AlertDialog) dlg).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.until(() -> a.isFinishing());
        p("add card result " + shadowOf(a).getResultCode() + " " + shadowOf(a).getResultIntent().getExtras());
        shadowOf(k).receiveResult(ai, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        kc.resume();
        Phone.until(() -> next.isEnabled());
        p("cards after add " + rows((ListView) cards.getView().findViewById(android.R.id.list)) + " next " + next.isEnabled() + " pages " + pager.getAdapter().getCount());
        next.performClick();
        Phone.step();
        final PromoCodeFragment promo = frag(k, PromoCodeFragment.class);
        View pv = promo.getView();
        pv.findViewById(R.id.apply_promo).performClick();
        Phone.step();
        p("empty promo toast " + ShadowToast.getTextOfLatestToast());
        type(pv, R.id.promo, "BOGUS");
        pv.findViewById(R.id.apply_promo).performClick();
        Phone.until(() -> ShadowDialog.getLatestDialog() != dlg && ShadowDialog.getLatestDialog().isShowing());
        final Dialog inv = ShadowDialog.getLatestDialog();
        p("invalid promo dialog " + texts(inv.getWindow().getDecorView()));
        inv.dismiss();
        type(pv, R.id.promo, "SAVE10");
        pv.findViewById(R.id.apply_promo).performClick();
        Phone.until(() -> ShadowDialog.getLatestDialog() != inv && ShadowDialog.getLatestDialog().isShowing());
        p("valid promo dialog " + texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()) + " page " + texts(pv));
        ShadowDialog.getLatestDialog().dismiss();
        next.performClick();
        next.performClick();
        p("summary before priced: cur " + pager.getCurrentItem() + " next " + next.getText() + " enabled " + next.isEnabled());
        Phone.until(() -> next.isEnabled());
        p("summary priced: next " + next.getText() + " enabled " + next.isEnabled() + " texts " + texts(frag(k, OrderReviewSummaryFragment.class).getView()));
        p("review " + texts(frag(k, OrderReviewFragment.class).getView()));
        next.performClick();
        Phone.until(() -> pager.getCurrentItem() == 4);
        Phone.step();
        p("confirmation " + texts(frag(k, CheckoutConfirmationFragment.class).getView()) + " toast " + ShadowToast.getTextOfLatestToast() + " bar " + k.findViewById(R.id.buttonBar).getVisibility());
        frag(k, CheckoutConfirmationFragment.class).getView().findViewById(R.id.viewOrders).performClick();
        p("result " + shadowOf(k).getResultCode() + " finishing " + k.isFinishing());
        shadowOf(home).receiveResult(ci, shadowOf(k).getResultCode(), null);
        Phone.step();
        p("home main " + home.findMainFragment() + " args " + home.findMainFragment().getArguments());
        Phone.until(() -> texts(home.findMainFragment().getView()).contains("Earbuds"));
        p("orders " + texts(home.findMainFragment().getView()));
        frag(k, CheckoutConfirmationFragment.class).getView().findViewById(R.id.continueShopping).performClick();
        shadowOf(home).receiveResult(ci, shadowOf(k).getResultCode(), null);
        Phone.step();
        p("after continue " + shadowOf(k).getResultCode() + " main " + home.findMainFragment());
    }

    @Test
    public void savedCards() throws Exception {
        signIn();
        ActivityController<HomeActivity> ctl = Robolectric.buildActivity(HomeActivity.class).setup();
        final HomeActivity home = drawer(ctl.get(), R.string.credit_cards);
        final ChooseCreditCardFragment cards = (ChooseCreditCardFragment) home.findMainFragment();
        final ListView list = (ListView) cards.getView().findViewById(android.R.id.list);
        Phone.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        p("cards " + rows(list) + " title " + home.getSupportActionBar().getTitle());
        cards.getView().findViewById(R.id.add_card).performClick();
        Intent ai = shadowOf(home).getNextStartedActivityForResult().intent;
        p("add intent " + ai.getExtras());
        ActivityController<HomeActivity> hc = ctl;
        hc.pause();
        final AddCreditCardActivity a = Robolectric.buildActivity(AddCreditCardActivity.class, ai).setup().get();
        final Button anext = (Button) a.findViewById(R.id.next_button);
        Phone.until(() -> ((InputValidationView) a.findViewById(R.id.firstName)).getText().length() > 0);
        View w = a.getWindow().getDecorView();
        type(w, R.id.creditCardNumber, "4012888888881881");
        type(w, R.id.ccvNumber, "321");
        pick((HintBaseSpinner) a.findViewById(R.id.month), 11);
        pick((HintBaseSpinner) a.findViewById(R.id.year), 2);
        anext.performClick();
        Phone.step();
        type(w, R.id.address, "9 Elm St");
        type(w, R.id.city, "Austin");
        pick((HintBaseSpinner) a.findViewById(R.id.state), 42);
        type(w, R.id.zip, "73301");
        type(w, R.id.phone, "5125550000");
        p("billing: next " + anext.getText() + " enabled " + anext.isEnabled());
        anext.performClick();
        Phone.until(() -> a.isFinishing());
        p("added result " + shadowOf(a).getResultCode() + " " + shadowOf(a).getResultIntent().getExtras() + " toast " + ShadowToast.getTextOfLatestToast());
        shadowOf(home).receiveResult(ai, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        hc.resume();
        Phone.until(() -> list.getAdapter().getCount() == 2);
        p("cards " + rows(list));
        action(cards, list, 0, R.id.menu_action_delete);
        for (int i = 0; i < 20; i++) {
            p("  cursor " + System.identityHashCode(((android.support.v4.widget.CursorAdapter) list.getAdapter()).getCursor()) + " closed " + ((android.support.v4.widget.CursorAdapter) list.getAdapter()).getCursor().isClosed() + " count " + list.getAdapter().getCount());
            Phone.step();
            Thread.sleep(50);
        }
        p("after delete " + rows(list));
        action(cards, list, 0, R.id.menu_action_delete_all);
        Phone.step();
        settle();
        p("after delete all " + rows(list) + " empty " + cards.getView().findViewById(R.id.empty_container).getVisibility() + " content " + cards.getView().findViewById(R.id.content).getVisibility());
        final HomeActivity again = drawer(R.string.credit_cards);
        settle();
        p("reload " + rows((ListView) again.findMainFragment().getView().findViewById(android.R.id.list)) + " empty " + again.findMainFragment().getView().findViewById(R.id.empty_container).getVisibility());
    }

    @Test
    public void cardChecks() throws Exception {
        signIn();
        final AddCreditCardActivity a = Robolectric.buildActivity(AddCreditCardActivity.class).setup().get();
        final Button next = (Button) a.findViewById(R.id.next_button);
        final android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) a.findViewById(R.id.pager);
        Phone.until(() -> ((InputValidationView) a.findViewById(R.id.firstName)).getText().length() > 0);
        View w = a.getWindow().getDecorView();
        p("start: pages " + pager.getAdapter().getCount() + " next " + next.isEnabled());
        type(w, R.id.creditCardNumber, "5555555555554444");
        type(w, R.id.ccvNumber, "123");
        pick((HintBaseSpinner) a.findViewById(R.id.month), 3);
        p("no year: next " + next.isEnabled());
        pick((HintBaseSpinner) a.findViewById(R.id.year), 4);
        p("all valid: next " + next.isEnabled() + " pages " + pager.getAdapter().getCount());
        int[] ids = {R.id.firstName, R.id.lastName, R.id.creditCardNumber, R.id.ccvNumber};
        String[] bad = {"J", "T3", "1234", "12a"};
        for (int i = 0; i < ids.length; i++) {
            InputValidationView v = (InputValidationView) w.findViewById(ids[i]);
            String good = v.getText().toString();
            v.setText(bad[i]);
            later(2);
            p("bad " + bad[i] + ": error " + v.getError() + " next " + next.isEnabled());
            v.setText(good);
            later(2);
        }
        next.performClick();
        Phone.step();
        type(w, R.id.address, "1 Main St");
        type(w, R.id.city, "Albany");
        type(w, R.id.zip, "1220");
        pick((HintBaseSpinner) a.findViewById(R.id.state), 31);
        for (String typed : new String[] {"5", "55", "555", "5551"}) {
            type(w, R.id.phone, typed);
        }
        later(2);
        p("bad zip: error " + ((InputValidationView) w.findViewById(R.id.zip)).getError() + " next " + next.isEnabled());
        type(w, R.id.zip, "12207");
        type(w, R.id.phone, "55512");
        type(w, R.id.phone, "555123");
        p("good zip next " + next.isEnabled());
        next.performClick();
        Phone.step();
        com.ls.dailysteals.core.manager.wizard.cards.BillingAddressPage bpage = (com.ls.dailysteals.core.manager.wizard.cards.BillingAddressPage) a.onGetModel().findByKey(com.ls.dailysteals.core.manager.wizard.WizardKeys.BILLING_ADDRESS);
        p("page data: zip " + bpage.getAddress().getZipCode() + " phone " + bpage.getAddress().getPhone());
        p("options: next " + next.getText() + " enabled " + next.isEnabled());
        next.performClick();
        Phone.until(() -> a.isFinishing());
        p("result " + shadowOf(a).getResultCode() + " " + shadowOf(a).getResultIntent().getExtras() + " toast " + ShadowToast.getTextOfLatestToast());
    }
}
