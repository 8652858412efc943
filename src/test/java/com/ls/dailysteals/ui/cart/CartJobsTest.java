/*
 * Drives the cart, the checkout wizard, the saved-cards list and the add-card wizard under
 * Robolectric, against the Phone.server rule. Static helpers act as a user: buy, pick, action,
 * fillCard and saveOnServer. texts flattens visible text into a '|'-separated string that the
 * assertions compare. Tests build each activity themselves from the intent its caller started.
 * They pause the caller, run the child, then hand the child's result back with receiveResult
 * before resuming the caller. ValidateAuthData.signedIn is static state shared across tests, so a
 * test that reads it first sets it to false.
 */
package com.ls.dailysteals.ui.cart;

import static com.ls.dailysteals.ui.UserSteps.drawer;
import static com.ls.dailysteals.ui.UserSteps.signIn;
import static com.ls.dailysteals.ui.UserSteps.type;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowInstrumentation;

import co.juliansuarez.libwizardpager.wizard.model.AbstractWizardModel;
import co.juliansuarez.libwizardpager.wizard.model.ModelCallbacks;
import co.juliansuarez.libwizardpager.wizard.model.Page;

import com.actionbarsherlock.view.ActionMode;
import com.ls.dailysteals.R;
import com.ls.dailysteals.core.manager.wizard.WizardKeys;
import com.ls.dailysteals.core.manager.wizard.cards.BillingAddressPage;
import com.ls.dailysteals.core.manager.wizard.checkout.*;
import com.ls.dailysteals.core.provider.DSProvider;
import com.ls.dailysteals.core.provider.DSProviderData;
import com.ls.dailysteals.core.rest.resource.card.CreditCard;
import com.ls.dailysteals.core.rest.resource.cart.ShoppingCartItem;
import com.ls.dailysteals.core.service.DSServiceHelper;
import com.ls.dailysteals.core.service.Phone;
import com.ls.dailysteals.ui.activity.*;
import com.ls.dailysteals.ui.fragment.*;
import com.ls.dailysteals.ui.view.InputValidationView;
import com.ls.dailysteals.ui.view.spinner.HintBaseSpinner;
import com.ls.dailysteals.util.Timer;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;


/** The cart, the checkout, the saved cards and the add-card wizard, run as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class CartJobsTest {

    /**
     * As a ClassRule it is set up once for the whole class rather than around each test.
     */
    @ClassRule
    public static final TestRule SERVER = Phone.server();

    /** A phone's user touches the screen. */
    @Before
    public void touch() {
        // Set before each test, so every activity built in it starts in touch mode.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
    }

    /** Opens the deal as the deals list does, picks its second option if it has options, and presses "Get it now". */
    static void buy(String id) throws Exception {
        final DealDetailsActivity deal = Robolectric.buildActivity(DealDetailsActivity.class,
                new Intent().putExtra("id", id).putExtra("position", 0).putExtra("type", "Steals")).setup().get();
        // Clicking before the button has a listener would do nothing, so the test waits until the
        // screen has wired it.
        assertTrue(Phone.until(() -> deal.findViewById(R.id.btnGetItNow).hasOnClickListeners()));
        HintBaseSpinner options = (HintBaseSpinner) deal.findViewById(R.id.spinner);
        // Deals without options leave the spinner hidden, so no option is picked for them.
        if (options.getVisibility() == View.VISIBLE) {
            pick(options, 1);
        }
        deal.findViewById(R.id.btnGetItNow).performClick();
        Phone.step();
    }

    static void pick(HintBaseSpinner spinner, int item) {
        // Clicking the spinner shows its choices in a dialog; the latest dialog is taken as that
        // one and must be an AlertDialog, or the cast fails.
        spinner.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        Phone.step();
    }

    /**
     * Walks the view tree depth first. A visible TextView, buttons included, gives its text with
     * newlines turned into '/' and a trailing '|'. Anything hidden gives "". Views that are
     * neither, such as images, give nothing. For example, a row showing "LED Desk Lamp" and
     * "$24.99" yields "LED Desk Lamp|$24.99|".
     */
    static String texts(View v) {
        if (v instanceof TextView) {
            return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString().replace('\n', '/') + "|" : "";
        }
        StringBuilder sb = new StringBuilder();
        // The loop condition stops at once for a view that is not a ViewGroup or is not visible,
        // so those add nothing.
        for (int i = 0; v instanceof ViewGroup && v.getVisibility() == View.VISIBLE && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    static String row(ListView list, int i) {
        // A fresh row view is built from the adapter with no view to reuse, so it works for rows
        // off screen and leaves the list's own children alone.
        return texts(list.getAdapter().getView(i, null, list));
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T page(FragmentActivity a, Class<T> type) {
        // Fragments the manager holds but that are not added are skipped; null comes back when
        // none of the type is added.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded()) {
                return (T) f;
            }
        }
        return null;
    }

    /** Long-presses the row and picks the action bar item of the action mode that opens. */
    static void action(ListDetailsFragment f, ListView list, int row, int item) throws Exception {
        // The listener is called directly with no view, the row given as both position and id, as
        // a long press would.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        Phone.step();
        // actionMode is private, so it is read by reflection; renaming the field makes
        // getDeclaredField throw and the test fail.
        Field field = ListDetailsFragment.class.getDeclaredField("actionMode");
        field.setAccessible(true);
        ActionMode mode = (ActionMode) field.get(f);
        // The title proves exactly one row is selected before the item runs on it.
        assertEquals("1 selected", mode.getTitle());
        // The fragment's callback is invoked with the menu item looked up by id, so the item must
        // exist in the action mode's menu.
        f.onActionItemClicked(mode, mode.getMenu().findItem(item));
        Phone.step();
    }

    static InputValidationView field(View root, int id) {
        // The id must belong to an InputValidationView, or the cast throws.
        return (InputValidationView) root.findViewById(id);
    }

    /** Lets the given seconds pass on the phone's clock. */
    static void later(int seconds) {
        // The main looper's clock moves first so delayed messages come due. Then every looper is
        // idled so work queued on other threads runs too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        Phone.step();
    }

    /** The add-card wizard's first two pages, filled in as a user does; it ends on the billing page's Next. */
    static void fillCard(final AddCreditCardActivity a, String number, int month, int year, int state) throws Exception {
        // Typing waits until the first-name field has text, so the card page is filled in before
        // the test types into it.
        assertTrue(Phone.until(() -> field(a.getWindow().getDecorView(), R.id.firstName).getText().length() > 0));
        View w = a.getWindow().getDecorView();
        type(w, R.id.creditCardNumber, number);
        type(w, R.id.ccvNumber, "123");
        // month and year are spinner positions, not values: in cardChecks position 3 selects "04".
        pick((HintBaseSpinner) a.findViewById(R.id.month), month);
        pick((HintBaseSpinner) a.findViewById(R.id.year), year);
        // Next leads from the card page to the billing page.
        a.findViewById(R.id.next_button).performClick();
        Phone.step();
        type(w, R.id.address, "1 Main St");
        type(w, R.id.city, "Albany");
        pick((HintBaseSpinner) a.findViewById(R.id.state), state);
        type(w, R.id.zip, "12207");
        // No Next is pressed here, so each caller chooses what follows the billing page.
        type(w, R.id.phone, "5551234567");
    }

    /** From the billing page on: Save on server checked on the options page and the save confirmed; it ends once the wizard finishes. */
    static void saveOnServer(final AddCreditCardActivity a) throws Exception {
        // Next leads from billing to the options page, where the save box is checked. The
        // following Next brings the confirmation dialog, whose positive button is pressed.
        a.findViewById(R.id.next_button).performClick();
        Phone.step();
        ((CompoundButton) a.findViewById(R.id.saveCard)).setChecked(true);
        a.findViewById(R.id.next_button).performClick();
        Phone.step();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The helper returns only after the wizard activity reports it is finishing, so its result
        // is set.
        assertTrue(Phone.until(a::isFinishing));
    }

    @Test
    public void cart() throws Exception {
        buy("101");
        buy("103");
        // drawer opens the given menu entry on the built home activity and returns it, which then
        // shows the cart.
        HomeActivity home = drawer(Robolectric.buildActivity(HomeActivity.class).setup().get(), R.string.shopping_cart);
        ShoppingCartFragment cart = (ShoppingCartFragment) home.findMainFragment();
        final View root = cart.getView();
        final ListView list = (ListView) root.findViewById(android.R.id.list);
        assertTrue(Phone.until(() -> list.getChildCount() == 2));
        // A row reads name, option if any, unit price, "x", quantity and line total.
        assertEquals("Wireless Earbuds|White|$19.99|x|1|$19.99|", row(list, 0));
        assertEquals("LED Desk Lamp|$24.99|x|1|$24.99|", row(list, 1));
        // Volley hands its pictures over a tenth of a second after they arrive
        assertTrue(Phone.until(() -> {
            // Each poll advances the main looper 100 ms, so the picture's delayed delivery can
            // fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ((ImageView) list.getChildAt(0).findViewById(R.id.thumb)).getDrawable() != null;
        }));
        // The parent of the item count also holds the total: 19.99 + 24.99 = 44.98.
        assertEquals("Total 2 Items|Total: $44.98|", texts((View) root.findViewById(R.id.totalItems).getParent()));

        // while the phone is still writing a picked quantity, the picker opened again still goes up to the limit
        List<Runnable> writes = new ArrayList<Runnable>();
        // Overriding the executor queues each AsyncTask in writes instead of running it, so the
        // quantity writes stay pending while the picker is reopened.
        ShadowPausedAsyncTask.overrideExecutor(writes::add);
        list.getChildAt(0).findViewById(R.id.quantity).performClick();
        Phone.step();
        AlertDialog quantity = (AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker picker = (NumberPicker) quantity.findViewById(R.id.quantity);
        // The limit is 3 before any change; the check at the second opening is the one that
        // matters.
        assertEquals(3, picker.getMaxValue());
        picker.setValue(2);
        quantity.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.step();
        // The row already shows 2 × 19.99 = 39.98 while its write is still queued.
        assertEquals("Wireless Earbuds|White|$19.99|x|2|$39.98|", texts(list.getChildAt(0)));
        list.getChildAt(0).findViewById(R.id.quantity).performClick();
        Phone.step();
        quantity = (AlertDialog) ShadowDialog.getLatestDialog();
        picker = (NumberPicker) quantity.findViewById(R.id.quantity);
        assertEquals(3, picker.getMaxValue());
        picker.setValue(3);
        quantity.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The default executor comes back before the queued writes run in order, so later tasks
        // run as usual.
        ShadowPausedAsyncTask.overrideExecutor(null);
        for (Runnable write : writes) {
            write.run();
        }
        // the list comes back sorted by quantity
        assertTrue(Phone.until(() -> row(list, 0).startsWith("LED Desk Lamp")));
        // Sorted by quantity, the lamp with 1 comes before the earbuds with 3: 3 × 19.99 = 59.97,
        // and 59.97 + 24.99 = 84.96 in total.
        assertEquals("Wireless Earbuds|White|$19.99|x|3|$59.97|", row(list, 1));
        assertEquals("Total: $84.96", ((TextView) root.findViewById(R.id.totalPrice)).getText().toString());

        // Selecting navigation item 2 and then 0 brings the earbuds back to the top, as the next
        // assertion waits for.
        home.getSupportActionBar().setSelectedNavigationItem(2);
        Phone.step();
        home.getSupportActionBar().setSelectedNavigationItem(0);
        assertTrue(Phone.until(() -> row(list, 0).startsWith("Wireless Earbuds")));

        // a row opens the cart item's details: read-only, counting down
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The click starts the details screen for a result; the test builds that activity from the
        // started intent.
        ActivityController<ShoppingCartItemDetailsActivity> c = Robolectric.buildActivity(ShoppingCartItemDetailsActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup();
        final ShoppingCartItemDetailsActivity details = c.get();
        final TextView timer = (TextView) details.findViewById(R.id.timer);
        assertTrue(Phone.until(() -> timer.length() > 0));
        assertEquals("Wireless Earbuds", details.getTitle().toString());
        // The hidden buy button is what makes the screen read-only.
        assertEquals(View.GONE, details.findViewById(R.id.btnGetItNow).getVisibility());
        String before = timer.getText().toString();
        // Both the real clock and the looper clock move a second, so the timer text changes
        // whichever clock it reads.
        Thread.sleep(1000);
        later(1);
        assertNotEquals(before, timer.getText().toString());
        // After destroy, Timer's private map must no longer hold the details activity as a key, so
        // the destroyed screen is not kept.
        c.pause().stop().destroy();
        Field requests = Timer.class.getDeclaredField("targetToRequest");
        requests.setAccessible(true);
        // Timer.with(details) hands back the object whose targetToRequest map is read.
        assertFalse(((Map<?, ?>) requests.get(Timer.with(details))).containsKey(details));

        action(cart, list, 0, R.id.menu_action_delete);
        assertEquals("", row(list, 0));
        assertEquals("Total 1 Item", ((TextView) root.findViewById(R.id.totalItems)).getText().toString());
        // Deleting every row leaves the content hidden, and "shop now" returns to the deals tabs.
        action(cart, list, 1, R.id.menu_action_delete_all);
        assertEquals(View.INVISIBLE, root.findViewById(R.id.content).getVisibility());
        root.findViewById(R.id.shopNow).performClick();
        Phone.step();
        assertTrue(home.findMainFragment() instanceof StealsHeistFragment);
    }

    /** A cart row whose stored deal no longer reads (an older app's data) still opens its details screen, as the cart's row does. */
    @Test
    public void unreadableCartItemOpens() throws Exception {
        buy("103");
        ContentValues corrupt = new ContentValues();
        // Three arbitrary bytes replace the stored deal details; with no selection, every cart row
        // is changed.
        corrupt.put(DSProviderData.SHOPPING_CART_DETAILS, new byte[] {1, 2, 3});
        RuntimeEnvironment.getApplication().getContentResolver().update(ShoppingCartItem.CONTENT_URI, corrupt, null, null);
        ShoppingCartItemDetailsActivity details = Robolectric.buildActivity(ShoppingCartItemDetailsActivity.class,
                new Intent().putExtra("id", "103").putExtra("position", 0).putExtra("option", new String[1])).setup().get();
        later(1);
        // A second after start the screen is still open rather than finishing.
        assertFalse(details.isFinishing());
    }

    /** Scrolls the list as a finger does, so that the row shows. */
    static void scroll(final ListView list, final int row) throws Exception {
        assertTrue(Phone.until(() -> {
            // The selection is set again on each poll until the row falls between the first and
            // last visible positions.
            list.setSelection(row);
            Phone.step();
            return list.getFirstVisiblePosition() <= row && row <= list.getLastVisiblePosition();
        }));
    }

    /** A row whose deal ran out while it sat in the cart: checkout leaves it out, the cart says so once and forgets it. */
    @Test
    public void cartSoldOut() throws Exception {
        for (String id : new String[] {"102", "201", "101", "103", "105"}) {
            buy(id);
        }
        // the lamp went into the cart 21 hours ago, when its deal had 20 hours left
        ContentValues added = new ContentValues();
        // 21 × 3600 × 1000 = 75,600,000 ms back from now.
        added.put("timestamp", System.currentTimeMillis() - 21 * 3600 * 1000L);
        // The selection limits the change to the row of deal 103.
        RuntimeEnvironment.getApplication().getContentResolver().update(ShoppingCartItem.CONTENT_URI, added,
                "item_id=?", new String[] {"103"});
        HomeActivity home = drawer(Robolectric.buildActivity(HomeActivity.class).setup().get(), R.string.shopping_cart);
        ShoppingCartFragment cart = (ShoppingCartFragment) home.findMainFragment();
        final ListView list = (ListView) cart.getView().findViewById(android.R.id.list);
        // Three child views means only three of the five rows are on screen.
        assertTrue(Phone.until(() -> list.getChildCount() == 3));

        // checkout at once, with the lamp and the backpack still below the screen
        home.findViewById(R.id.secureCheckout).performClick();
        List<String> ids = new ArrayList<String>();
        for (OrderReviewPage.OrderInfo.Entry entry : shadowOf(home).getNextStartedActivityForResult().intent
                .<OrderReviewPage.OrderInfo>getParcelableExtra("order.info").getEntries()) {
            ids.add(entry.id);
        }
        // Deal 103 is missing from the order entries while the other four keep their list order.
        assertEquals("[102, 201, 101, 105]", ids.toString());

        // scrolled down, up and down again, the marked lamp brings the notice; after it, the notice stays away
        scroll(list, 4);
        scroll(list, 0);
        scroll(list, 4);
        // With row 4 last on screen and three children shown, the children cover rows 2 to 4, so
        // child 1 is row 3, the lamp.
        assertEquals("SOLD OUT|LED Desk Lamp|$24.99|x|1|$24.99|", texts(list.getChildAt(1)));
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.step();
        scroll(list, 0);
        scroll(list, 4);
        // The same dialog is still the latest, so scrolling past the lamp again showed no new
        // notice.
        assertSame(notice, ShadowDialog.getLatestDialog());
        // Four items remain counted; the lamp no longer counts.
        assertEquals("Total 4 Items", ((TextView) cart.getView().findViewById(R.id.totalItems)).getText().toString());

        // sorted again, the backpack moves to the lamp's place unmarked
        home.getSupportActionBar().setSelectedNavigationItem(1);
        Phone.step();
        home.getSupportActionBar().setSelectedNavigationItem(0);
        // After the re-sort, four rows remain and row 3 holds the backpack with no SOLD OUT label;
        // its unit price reads $34 and its line total $34.00.
        assertTrue(Phone.until(() -> list.getAdapter().getCount() == 4
                && "Canvas Backpack|Navy|$34|x|1|$34.00|".equals(row(list, 3))));

        // two rows deleted one after the other both leave the list
        scroll(list, 0);
        action(cart, list, 0, R.id.menu_action_delete);
        action(cart, list, 1, R.id.menu_action_delete);
        // texts(list) below covers only visible children, so the comparison holds just the two
        // rows that remain: 19.99 + 34.00 = 53.99.
        assertEquals(4, list.getChildCount());
        // Two distinct child views show that one view is not reused for both positions.
        assertNotSame(list.getChildAt(0), list.getChildAt(1));
        assertEquals("Wireless Earbuds|White|$19.99|x|1|$19.99|Canvas Backpack|Navy|$34|x|1|$34.00|", texts(list));
        assertEquals("Total: $53.99", ((TextView) cart.getView().findViewById(R.id.totalPrice)).getText().toString());
    }

    /** Signed in, opening the cart asks the server whether the stored sign-in still holds; the checkout's sign-in step follows the answer. */
    @Test
    public void cartSignedIn() throws Exception {
        signIn();
        // Cleared after sign-in, so the assertion below passes only if opening the cart sets it
        // again.
        ValidateAuthData.signedIn = false;
        drawer(Robolectric.buildActivity(HomeActivity.class).setup().get(), R.string.shopping_cart);
        assertTrue(Phone.until(() -> ValidateAuthData.signedIn));
    }

    @Test
    public void checkout() throws Exception {
        buy("101");
        buy("103");
        final HomeActivity home = drawer(Robolectric.buildActivity(HomeActivity.class).setup().get(), R.string.shopping_cart);
        final ListView list = (ListView) home.findMainFragment().getView().findViewById(android.R.id.list);
        assertTrue(Phone.until(() -> list.getChildCount() == 2));
        home.findViewById(R.id.secureCheckout).performClick();
        Intent checkoutIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        ActivityController<CheckoutActivity> c = Robolectric.buildActivity(CheckoutActivity.class, checkoutIntent).setup();
        final CheckoutActivity checkout = c.get();
        final Button next = (Button) checkout.findViewById(R.id.next_button);
        final ViewPager pager = (ViewPager) checkout.findViewById(R.id.pager);
        Phone.step();
        // Six pages are in the sequence with sign-in among them. The pager shows only one page and
        // Next stays off until the step is done.
        assertEquals(6, checkout.onGetModel().getCurrentPageSequence().size());
        assertEquals(1, pager.getAdapter().getCount());
        assertFalse(next.isEnabled());

        // not signed in: the new buyer signs up from the sign-in step, which then drops out
        page(checkout, SignInFragment.class).getView().findViewById(R.id.create_account).performClick();
        Intent signUpIntent = shadowOf(checkout).getNextStartedActivityForResult().intent;
        // The checkout is paused while sign-up runs in its place, then resumed after its result is
        // handed back.
        c.pause();
        final SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, signUpIntent).setup().get();
        View form = signUp.getWindow().getDecorView();
        type(form, R.id.email, "new.buyer@shop.example");
        type(form, R.id.password, "secret99");
        type(form, R.id.firstName, "Nora");
        type(form, R.id.lastName, "Buyer");
        signUp.findViewById(R.id.create).performClick();
        assertTrue(Phone.until(signUp::isFinishing));
        // The sign-up result goes back with its result code and no data.
        shadowOf(checkout).receiveResult(signUpIntent, shadowOf(signUp).getResultCode(), null);
        c.resume();
        Phone.step();
        assertNull(checkout.findMainFragment());
        // Signed up, the sign-in page leaves the sequence: 6 pages become 5.
        assertEquals(5, checkout.onGetModel().getCurrentPageSequence().size());
        final ChooseCreditCardFragment cards = page(checkout, ChooseCreditCardFragment.class);
        assertTrue(Phone.until(() -> cards.getView().findViewById(R.id.empty_container).isShown()));
        assertFalse(next.isEnabled());

        // no saved card yet: one is added, and saved on the server from the options page
        cards.getView().findViewById(R.id.add_card).performClick();
        Intent addIntent = shadowOf(checkout).getNextStartedActivityForResult().intent;
        c.pause();
        final AddCreditCardActivity add = Robolectric.buildActivity(AddCreditCardActivity.class, addIntent).setup().get();
        fillCard(add, "5555555555554444", 3, 4, 31);
        saveOnServer(add);
        // The add-card screen's result code and intent are handed unchanged to the checkout.
        assertEquals(888, shadowOf(add).getResultCode());
        shadowOf(checkout).receiveResult(addIntent, 888, shadowOf(add).getResultIntent());
        c.resume();
        assertTrue(Phone.until(next::isEnabled));
        // The saved card shows only its last four digits.
        assertTrue(row((ListView) cards.getView().findViewById(android.R.id.list), 0).contains("XXXX-XXXX-XXXX-4444"));
        // With a card chosen, the pager grows from 1 to 4 pages.
        assertEquals(4, pager.getAdapter().getCount());

        next.performClick();
        Phone.step();
        View promo = page(checkout, PromoCodeFragment.class).getView();
        promo.findViewById(R.id.apply_promo).performClick();
        Phone.step();
        // An empty code is refused with a toast before anything else happens.
        assertEquals("Please enter a promo code", ShadowToast.getTextOfLatestToast());
        type(promo, R.id.promo, "BOGUS");
        promo.findViewById(R.id.apply_promo).performClick();
        assertTrue(Phone.until(() -> ShadowDialog.getLatestDialog().isShowing()));
        assertEquals("Warning|Invalid promo code|OK|", texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        ShadowDialog.getLatestDialog().dismiss();
        type(promo, R.id.promo, "SAVE10");
        promo.findViewById(R.id.apply_promo).performClick();
        assertTrue(Phone.until(() -> ShadowDialog.getLatestDialog().isShowing()));
        assertEquals("Promo code applied/Discount %10.00|OK|", texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        ShadowDialog.getLatestDialog().dismiss();

        next.performClick();
        // The review page lists each item with option, quantity and price, then the item count.
        assertEquals("Items|Wireless Earbuds|Option: White|Qty |1|$|19.99|LED Desk Lamp|Qty |1|$|24.99|Order|Total |2 Items|",
                texts(page(checkout, OrderReviewFragment.class).getView()));
        // the summary: Finish waits for the server's pricing
        next.performClick();
        // On the summary the button reads Finish and stays off until the pricing arrives.
        assertEquals("Finish", next.getText().toString());
        assertFalse(next.isEnabled());
        assertTrue(Phone.until(next::isEnabled));
        assertTrue(texts(page(checkout, OrderReviewSummaryFragment.class).getView()).contains("MASTERCARD/Ending with 4444"));

        next.performClick();
        // The confirmation is page index 4, the last of the five.
        assertTrue(Phone.until(() -> pager.getCurrentItem() == 4));
        String confirmation = texts(page(checkout, CheckoutConfirmationFragment.class).getView());
        // The transaction id may be any digits; the full text is the failure message.
        assertTrue(confirmation, confirmation.matches("Thank you for your order!\\|Transaction ID: \\d+\\|.*"));
        page(checkout, CheckoutConfirmationFragment.class).getView().findViewById(R.id.viewOrders).performClick();
        assertTrue(checkout.isFinishing());
        // The checkout's result goes back to home with no data, and home then shows the orders
        // screen.
        shadowOf(home).receiveResult(checkoutIntent, shadowOf(checkout).getResultCode(), null);
        Phone.step();
        assertTrue(home.findMainFragment() instanceof OrdersFragment);
        final View orders = home.findMainFragment().getView();
        assertTrue(Phone.until(() -> texts(orders).contains("27.48")));
        assertTrue(texts(orders).contains("17.99"));
    }

    @Test
    public void savedCards() throws Exception {
        signIn();
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = drawer(c.get(), R.string.credit_cards);
        ChooseCreditCardFragment cards = (ChooseCreditCardFragment) home.findMainFragment();
        final ListView list = (ListView) cards.getView().findViewById(android.R.id.list);
        assertTrue(Phone.until(() -> list.getChildCount() == 1));
        // The signed-in account starts with one saved card.
        assertEquals("VISA|XXXX-XXXX-XXXX-1111|Expires |04/30|", row(list, 0));

        cards.getView().findViewById(R.id.add_card).performClick();
        Intent addIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        c.pause();
        final AddCreditCardActivity add = Robolectric.buildActivity(AddCreditCardActivity.class, addIntent).setup().get();
        fillCard(add, "4012888888881881", 11, 2, 42);
        Button save = (Button) add.findViewById(R.id.next_button);
        // Started from the card list, the billing page's button reads Save, so no options page
        // comes first.
        assertEquals("Save", save.getText().toString());
        save.performClick();
        assertTrue(Phone.until(add::isFinishing));
        shadowOf(home).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        c.resume();
        assertTrue(Phone.until(() -> list.getChildCount() == 2));
        // Month position 11 gives "12/", as position 3 gives "04".
        assertTrue(row(list, 1).startsWith("VISA|XXXX-XXXX-XXXX-1881|Expires |12/"));

        // Deleting row 0 removes the first card and leaves the one ending 1881; delete-all then
        // empties the list.
        action(cards, list, 0, R.id.menu_action_delete);
        assertTrue(Phone.until(() -> list.getAdapter().getCount() == 1));
        assertTrue(row(list, 0).contains("1881"));
        action(cards, list, 0, R.id.menu_action_delete_all);
        assertTrue(Phone.until(() -> cards.getView().findViewById(R.id.empty_container).isShown()));

        // the server has none left either
        final HomeActivity again = drawer(Robolectric.buildActivity(HomeActivity.class).setup().get(), R.string.credit_cards);
        assertTrue(Phone.until(() -> again.findMainFragment().getView().findViewById(R.id.empty_container).isShown()));
    }

    /** A card removed elsewhere leaves the list on the next load. */
    @Test
    public void savedCardsReloaded() throws Exception {
        signIn();
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        drawer(c.get(), R.string.credit_cards);
        ListView list = (ListView) c.get().findMainFragment().getView().findViewById(android.R.id.list);
        assertTrue(Phone.until(() -> list.getChildCount() == 1));
        final ChooseCreditCardFragment cards = (ChooseCreditCardFragment) c.get().findMainFragment();
        c.pause();
        // The card is removed from the provider while the screen is paused, using the id the
        // seeded card has here.
        DSProvider.deleteCreditCard("5001");
        c.resume();
        // The list must reload on resume to drop the card.
        assertTrue(Phone.until(() -> cards.getView().findViewById(R.id.empty_container).isShown()));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void cardChecks() throws Exception {
        signIn();
        // Built with no intent, as opened directly.
        final AddCreditCardActivity add = Robolectric.buildActivity(AddCreditCardActivity.class).setup().get();
        final View w = add.getWindow().getDecorView();
        final Button next = (Button) add.findViewById(R.id.next_button);
        ViewPager pager = (ViewPager) add.findViewById(R.id.pager);
        // The name fields are filled in for the signed-in account before the checks start.
        assertTrue(Phone.until(() -> field(w, R.id.lastName).getText().length() > 0));
        assertEquals("Terry", field(w, R.id.firstName).getText().toString());
        assertEquals(1, pager.getAdapter().getCount());
        type(w, R.id.creditCardNumber, "5555555555554444");
        type(w, R.id.ccvNumber, "123");
        pick((HintBaseSpinner) add.findViewById(R.id.month), 3);
        // The month alone is not enough; Next turns on only once the year is picked as well.
        assertFalse(next.isEnabled());
        pick((HintBaseSpinner) add.findViewById(R.id.year), 4);
        assertTrue(next.isEnabled());
        // The pager grows to two pages once the card page is valid.
        assertEquals(2, pager.getAdapter().getCount());

        int[] ids = {R.id.firstName, R.id.lastName, R.id.creditCardNumber, R.id.ccvNumber};
        String[] wrong = {"J", "T3", "1234", "12a"};
        String[] messages = {"Please enter your first name", "Please enter your last name",
                "Please enter a valid card number", "Please enter a valid CCV"};
        for (int i = 0; i < ids.length; i++) {
            String good = field(w, ids[i]).getText().toString();
            type(w, ids[i], wrong[i]);
            // Two seconds pass before the error is read, so delayed checks have run.
            later(2);
            assertEquals(messages[i], String.valueOf(field(w, ids[i]).getError()));
            assertFalse(next.isEnabled());
            // Each field is restored before the next one, so only one field is wrong at a time.
            type(w, ids[i], good);
        }
        assertTrue(next.isEnabled());
        next.performClick();
        Phone.step();

        ids = new int[] {R.id.address, R.id.city, R.id.zip, R.id.phone};
        messages = new String[] {"Please enter your address", "Please enter your city", "Please enter a valid ZIP code",
                "Please enter your phone number"};
        for (int i = 0; i < ids.length; i++) {
            // Typing "x" first makes the following entry a real change of the field; the ZIP gets
            // four digits and the others are emptied.
            type(w, ids[i], "x");
            type(w, ids[i], i == 2 ? "1220" : "");
            later(2);
            assertEquals(messages[i], String.valueOf(field(w, ids[i]).getError()));
        }
        type(w, R.id.address, "1 Main St");
        type(w, R.id.city, "Albany");
        type(w, R.id.zip, "12207");
        pick((HintBaseSpinner) add.findViewById(R.id.state), 31);
        assertFalse(next.isEnabled());
        // Typed one digit at a time, as keys arrive.
        for (String typed : new String[] {"5", "55", "555", "5551", "55512"}) {
            type(w, R.id.phone, typed);
        }
        assertTrue(next.isEnabled());
        // The last value typed reaches the billing page's model, and five digits already turn Next
        // on.
        assertEquals("55512", ((BillingAddressPage) add.onGetModel().findByKey(WizardKeys.BILLING_ADDRESS))
                .getAddress().getPhone());

        // to the options page and back: the card page comes back with its expiry
        next.performClick();
        Phone.step();
        add.findViewById(R.id.prev_button).performClick();
        Phone.step();
        // Two Previous presses lead from the options page back to the card page, which must keep
        // month "04" and the year at position 4.
        add.findViewById(R.id.prev_button).performClick();
        Phone.step();
        assertEquals("04", ((HintBaseSpinner) add.findViewById(R.id.month)).getSelectedItem());
        assertEquals(((HintBaseSpinner) add.findViewById(R.id.year)).getAdapter().getItem(4),
                ((HintBaseSpinner) add.findViewById(R.id.year)).getSelectedItem());
        next.performClick();
        Phone.step();
        // Two Next presses lead back through billing to the options page, whose button reads Save.
        next.performClick();
        Phone.step();
        assertEquals("Save", next.getText().toString());
        next.performClick();
        assertTrue(Phone.until(add::isFinishing));
        assertEquals(888, shadowOf(add).getResultCode());
        // Kept on the phone, the card comes back with its number as id and its code in the result.
        assertEquals("5555555555554444", shadowOf(add).getResultIntent().getStringExtra("id"));
        assertEquals("123", shadowOf(add).getResultIntent().getStringExtra("ccv"));
    }

    /** A new card ending in the same four digits as a saved one is a card of its own, kept on the phone or saved on the server. */
    @Test
    public void newCardEndingLikeASavedOne() throws Exception {
        signIn();
        final ListView list = (ListView) drawer(Robolectric.buildActivity(HomeActivity.class).setup().get(),
                R.string.credit_cards).findMainFragment().getView().findViewById(android.R.id.list);
        assertTrue(Phone.until(() -> list.getChildCount() == 1));
        assertTrue(row(list, 0).contains("1111"));

        final AddCreditCardActivity local = Robolectric.buildActivity(AddCreditCardActivity.class).setup().get();
        fillCard(local, "5105105105081111", 3, 4, 31);
        local.findViewById(R.id.next_button).performClick();
        Phone.step();
        // Without checking the save box, this second Next saves the card on the phone, so the
        // result id is the typed number.
        local.findViewById(R.id.next_button).performClick();
        assertTrue(Phone.until(local::isFinishing));
        assertEquals("5105105105081111", shadowOf(local).getResultIntent().getStringExtra("id"));
        assertEquals("123", shadowOf(local).getResultIntent().getStringExtra("ccv"));

        final AddCreditCardActivity saved = Robolectric.buildActivity(AddCreditCardActivity.class).setup().get();
        fillCard(saved, "5105105105081111", 3, 4, 31);
        saveOnServer(saved);
        // Saved on the server, the result id is the one the card is stored under, used to look up
        // its type.
        String id = shadowOf(saved).getResultIntent().getStringExtra("id");
        Cursor card = saved.getContentResolver().query(CreditCard.CONTENT_URI, new String[] {"type"}, "item_id=?",
                new String[] {id}, null);
        assertTrue(card.moveToFirst());
        assertEquals("MASTERCARD", card.getString(0));
        card.close();
        // the seeded account keeps only its own card for the other tests
        DSServiceHelper.getInstance().removeCreditCard(id);
        Phone.step();
    }

    /** The code typed for a card kept on the phone stays in memory: a rotation keeps it, the saved state does not. */
    @Test
    public void checkoutKeepsCardCodesInMemoryOnly() throws Exception {
        signIn();
        // Cleared so the assertion below waits until the cart's check has run again.
        ValidateAuthData.signedIn = false;
        buy("103");
        final HomeActivity home = drawer(Robolectric.buildActivity(HomeActivity.class).setup().get(), R.string.shopping_cart);
        final ListView list = (ListView) home.findMainFragment().getView().findViewById(android.R.id.list);
        assertTrue(Phone.until(() -> list.getChildCount() == 1 && ValidateAuthData.signedIn));
        home.findViewById(R.id.secureCheckout).performClick();
        Intent checkoutIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        ActivityController<CheckoutActivity> c = Robolectric.buildActivity(CheckoutActivity.class, checkoutIntent).setup();
        // Already signed in, the card page is the first page found.
        Phone.step();
        final ChooseCreditCardFragment cards = page(c.get(), ChooseCreditCardFragment.class);
        cards.getView().findViewById(R.id.add_card).performClick();
        Intent addIntent = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        c.pause();
        final AddCreditCardActivity add = Robolectric.buildActivity(AddCreditCardActivity.class, addIntent).setup().get();
        fillCard(add, "5555555555554444", 3, 4, 31);
        add.findViewById(R.id.next_button).performClick();
        Phone.step();
        add.findViewById(R.id.next_button).performClick();
        assertTrue(Phone.until(add::isFinishing));
        shadowOf(c.get()).receiveResult(addIntent, 888, shadowOf(add).getResultIntent());
        c.resume();
        // A card kept on the phone is marked local in the checkout.
        assertTrue(c.get().isLocal("5555555555554444"));

        Bundle state = new Bundle();
        c.saveInstanceState(state);
        // recreate keeps the in-memory value, as a rotation does.
        c.recreate();
        Phone.step();
        assertTrue(c.get().isLocal("5555555555554444"));
        // A new activity given only the saved Bundle does not know the card, so its code was never
        // written into the saved state.
        CheckoutActivity restored = Robolectric.buildActivity(CheckoutActivity.class, checkoutIntent).setup(state).get();
        Phone.step();
        assertFalse(restored.isLocal("5555555555554444"));
    }

    /** The checkout model: the sign-in page leaves the sequence once signed in, and page changes reach the listeners. */
    @Test
    public void checkoutModel() {
        final List<String> calls = new ArrayList<String>();
        // Cleared before the model is built, so the sign-in page is part of the sequence.
        ValidateAuthData.signedIn = false;
        AbstractWizardModel model = new CheckoutWizardModel(RuntimeEnvironment.getApplication(),
                new OrderReviewPage.OrderInfo(null));
        // Each callback records its event in calls, so the order of notifications can be compared.
        model.registerListener(new ModelCallbacks() {
            public void onPageDataChanged(Page page) {
                calls.add("data " + page.getKey());
            }

            public void onPageTreeChanged() {
                calls.add("tree");
            }

            public void onTreeDataChanged(Page page) {
                calls.add("tree data " + page.getKey());
            }

            public <T extends Page> T findByKey(String key) {
                return null;
            }
        });
        List<Page> pages = model.getCurrentPageSequence();
        assertEquals(6, pages.size());
        Page signIn = pages.get(0);
        assertTrue(signIn instanceof SignInPage);

        ValidateAuthData.signedIn = true;
        // Notifying the sign-in page after sign-in changes the page tree, which logs "tree" before
        // that page's data event.
        signIn.notifyDataChanged();
        ChooseCreditCardPage cards = model.findByKey(WizardKeys.CARDS);
        // Choosing the card fires the card page's data event, the last entry in calls.
        cards.setCreditCard("5001");
        assertEquals(5, model.getCurrentPageSequence().size());
        // With sign-in gone, the card page is first of the five.
        assertEquals(cards, model.getCurrentPageSequence().get(0));
        assertEquals("[tree, data Sign in, data Credit card]", calls.toString());
    }
}
