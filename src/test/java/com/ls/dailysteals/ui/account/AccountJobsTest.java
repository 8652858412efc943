/*
 * Drives the app's account flows end to end under Robolectric, against the server that the class
 * rule sets up: sign-in and sign-out, sign-up, password restore, Facebook and Twitter sign-in, the
 * settings screens, the passcode lock and the newsletter, and finally the password policy and
 * email pattern on their own. The static helpers at the top type into views, click, and read field
 * errors, toasts and dialogs. Each test chains these helpers the way a user moves between screens.
 * State shared between steps lives in the singletons UserManager and AppPreferences, in
 * ShadowToast, which toast() resets after each read, and in the static users counter. Helpers call
 * Phone.step around clicks so that tests can assert straight after an action.
 */
package com.ls.dailysteals.ui.account;

import static com.ls.dailysteals.ui.UserSteps.drawer;
import static com.ls.dailysteals.ui.UserSteps.drawerPosition;
import static com.ls.dailysteals.ui.UserSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.ls.dailysteals.R;
import com.ls.dailysteals.core.app.AppPreferences;
import com.ls.dailysteals.core.service.DSServiceHelper;
import com.ls.dailysteals.core.service.Phone;
import com.ls.dailysteals.core.user.UserManager;
import com.ls.dailysteals.ui.activity.AccountConnectionsActivity;
import com.ls.dailysteals.ui.activity.AppPreferencesActivity;
import com.ls.dailysteals.ui.activity.BaseFragmentActivity;
import com.ls.dailysteals.ui.activity.ChangeAccountDetailsActivity;
import com.ls.dailysteals.ui.activity.ChangePasswordActivity;
import com.ls.dailysteals.ui.activity.EnterPasscodeActivity;
import com.ls.dailysteals.ui.activity.HomeActivity;
import com.ls.dailysteals.ui.activity.NewsletterSubscriptionActivity;
import com.ls.dailysteals.ui.activity.PasscodeLockActivity;
import com.ls.dailysteals.ui.activity.RestorePasswordActivity;
import com.ls.dailysteals.ui.activity.SignInWebActivity;
import com.ls.dailysteals.ui.activity.SignUpActivity;
import com.ls.dailysteals.ui.activity.TextDataActivity;
import com.ls.dailysteals.ui.fragment.StealsHeistFragment;
import com.ls.dailysteals.ui.view.InputValidationView;
import com.ls.dailysteals.util.InputValidationPatterns;
import com.ls.dailysteals.util.SecurityUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** The account jobs, run as a user runs them against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private static int users;

    /**
     * JUnit runs a class rule once around all the tests in this class; it must be public static,
     * and the rule object comes from Phone.server().
     */
    @ClassRule
    public static final TestRule SERVER = Phone.server();

    // ---- what the user does

    static String error(View root, int id) {
        // String.valueOf turns a missing error into the text "null", so an expected message gives
        // a plain mismatch instead of a NullPointerException; the id must name an
        // InputValidationView or the cast fails.
        return String.valueOf(((InputValidationView) root.findViewById(id)).getError());
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Callers assert right after click, so the step follows the tap instead of being left to
        // each test.
        Phone.step();
    }

    static String toast() throws Exception {
        // Passes when any toast exists, so a toast left over from an earlier action would be taken
        // as the answer.
        assertTrue(Phone.until(() -> ShadowToast.getLatestToast() != null));
        String text = ShadowToast.getTextOfLatestToast();
        // Clearing the shadow's toasts means the next toast() call waits for a new toast instead
        // of returning this one again.
        ShadowToast.reset();
        return text;
    }

    static View main(BaseFragmentActivity activity) {
        return activity.findMainFragment().getView();
    }

    /**
     * setup() takes the activity through create, start and resume before the step, so its views
     * and main fragment exist when the caller looks them up.
     */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Phone.step();
        return activity;
    }

    /**
     * The returned home is the same activity, now showing the sign-in form as its main fragment.
     */
    static HomeActivity signInScreen() {
        HomeActivity home = start(HomeActivity.class, null);
        drawer(home, R.string.sign_in);
        return home;
    }

    /** A fresh account of the user's own, signed in through the app's service. */
    static String signedUp() throws Exception {
        String email = "user" + (++users) + "@shop.example";
        // Password secret1 and the names Ann Lee matter later: changePassword uses secret1 as the
        // current password, and accountDetails waits for Lee in the last-name field.
        DSServiceHelper.getInstance().register(email, "secret1", "Ann", "Lee");
        // The register call's result is read from the UserManager condition here, since the method
        // returns before the account is known.
        assertTrue(Phone.until(() -> !UserManager.getInstance().isUndefined()));
        return email;
    }

    /** Clicks the settings entry of this title and starts the screen it leads to. */
    static <T extends Activity> T settings(AppPreferencesActivity prefs, int title, Class<T> type) {
        // Walks the preference rows in adapter order and compares each title's text with the
        // resource string; the first match wins.
        PreferenceScreen root = prefs.getPreferenceScreen();
        for (int i = 0; i < root.getRootAdapter().getCount(); i++) {
            Preference item = (Preference) root.getRootAdapter().getItem(i);
            if (prefs.getString(title).equals(String.valueOf(item.getTitle()))) {
                // Simulates a tap on row i with id 0, as the preference screen's list would; the
                // screen then asks to start its target activity.
                root.onItemClick(prefs.getListView(), null, i, 0);
                // getNextStartedActivity takes the intent that the tap recorded off the shadow's
                // queue, and the screen is built from that exact intent.
                return start(type, shadowOf(prefs).getNextStartedActivity());
            }
        }
        // A title with no matching row fails the test and names the missing title.
        throw new AssertionError("no entry " + prefs.getString(title));
    }

    static <T extends Activity> T settings(int title, Class<T> type) {
        // Builds a fresh preferences screen each call; passcodeLock uses the other overload to
        // keep one controller whose lifecycle it drives.
        return settings(start(AppPreferencesActivity.class, null), title, type);
    }

    /** Plays the browser on the provider's authorize page: Allow, and the callback URL it leads to. */
    static String allow(String url, String user) throws Exception {
        // Reads the authorize page as UTF-8 and scrapes it with regular expressions: only the
        // first form action and the first hidden input are used.
        String html = new String(new URL(url).openStream().readAllBytes(), "UTF-8");
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(html);
        Matcher hidden = Pattern.compile("type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(html);
        // Both patterns must match, or the page does not have the expected form.
        assertTrue(action.find() && hidden.find());
        // Resolving the action against the page URL lets a relative path such as a bare form
        // action work.
        HttpURLConnection allow = (HttpURLConnection) new URL(new URL(url), action.group(1)).openConnection();
        allow.setInstanceFollowRedirects(false);
        allow.setDoOutput(true);
        // The hidden value comes from an HTML attribute, so &amp; is turned back into & before URL
        // encoding; the given user name is appended as the user field.
        allow.getOutputStream().write((hidden.group(1) + "=" + URLEncoder.encode(hidden.group(2).replace("&amp;", "&"),
                "UTF-8") + "&user=" + user).getBytes("UTF-8"));
        // With redirects off, the 302 itself is seen and its Location header is the callback URL
        // that a browser would open next.
        assertEquals(302, allow.getResponseCode());
        return allow.getHeaderField("Location");
    }

    /** Runs the web sign-in the fragment started, the web view opening the callback, and hands its result back. */
    static void webSignIn(Activity host, String user) throws Exception {
        // A one-element array lets the lambda store what it found, since a lambda can only capture
        // effectively final locals.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // Each getNextStartedActivityForResult call takes one entry off the queue, so a started
        // intent without EXTRAS_URL is dropped and the check goes on to the next one.
        assertTrue(Phone.until(() -> (started[0] = shadowOf(host).getNextStartedActivityForResult()) != null
                && started[0].intent.hasExtra(SignInWebActivity.EXTRAS_URL)));
        // Starts the web screen from a copy of the requested intent, as the system would.
        SignInWebActivity web = start(SignInWebActivity.class, new Intent(started[0].intent));
        WebView view = (WebView) web.findViewById(R.id.web_view);
        String callback = allow(started[0].intent.getStringExtra(SignInWebActivity.EXTRAS_URL), user);
        // Hands the callback to the web view's client as if the page had navigated there; that
        // client must then finish the screen.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, callback);
        assertTrue(web.isFinishing());
        // Passes the web screen's result code and data to the host as the answer to the original
        // request intent.
        shadowOf(host).receiveResult(started[0].intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
    }

    static void keypad(Activity activity, String digits) {
        for (char digit : digits.toCharArray()) {
            // Each digit character is looked up as a view id named buttonLock plus that digit, so
            // "12" taps buttonLock1, then buttonLock2.
            activity.findViewById(activity.getResources().getIdentifier("buttonLock" + digit, "id",
                    activity.getPackageName())).performClick();
        }
    }

    static String message(Activity activity) {
        // The passcode screens show their prompts and the Wrong PIN message in this view.
        return ((TextView) activity.findViewById(R.id.textMessage)).getText().toString();
    }

    static String dialogMessage() {
        // Reads the newest AlertDialog's message; String.valueOf makes a missing message the text
        // "null".
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /**
     * The button is one of the DialogInterface BUTTON_ constants; the steps before and after let
     * the dialog appear and let its answer take effect.
     */
    static void answer(int button) {
        Phone.step();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        Phone.step();
    }

    // ---- sign in, the signed-in drawer, sign out

    @Test
    public void signInThenSignOutFromTheDrawer() throws Exception {
        // With a bad email and an empty password, both field errors must show after a single tap.
        HomeActivity home = signInScreen();
        View form = main(home);
        type(form, R.id.user, "tester@");
        click(form, R.id.sign_in);
        assertEquals("Please enter your email", error(form, R.id.user));
        assertEquals("Please enter a password", error(form, R.id.password));

        type(form, R.id.user, "tester@shop.example");
        type(form, R.id.password, "wrong1");
        click(form, R.id.sign_in);
        // The address is well formed, so the form sends the request and the server's refusal comes
        // back as a toast.
        assertEquals("Wrong email or password", toast());

        type(form, R.id.password, "steals123");
        click(form, R.id.sign_in);
        // Success replaces the main fragment; the drawer is then rebuilt without Sign in and with
        // Open orders at a position past 0.
        assertTrue(Phone.until(() -> home.findMainFragment() instanceof StealsHeistFragment));
        assertEquals(-1, drawerPosition(home, R.string.sign_in));
        assertTrue(drawerPosition(home, R.string.open_orders) > 0);

        // Signing out clears the user and brings the Sign in row back in place of Sign out.
        drawer(home, R.string.sign_out);
        assertTrue(UserManager.getInstance().isUndefined());
        assertTrue(drawerPosition(home, R.string.sign_in) > 0);
        assertEquals(-1, drawerPosition(home, R.string.sign_out));
    }

    // ---- sign up, restore password

    @Test
    public void signUpFromTheSignInScreen() throws Exception {
        HomeActivity home = signInScreen();
        main(home).findViewById(R.id.create_account).performClick();
        // The intent is kept as the request so receiveResult below can answer that very request.
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        SignUpActivity signUp = start(SignUpActivity.class, request);
        View form = main(signUp);
        // An empty form shows the email and first-name errors together.
        click(form, R.id.create);
        assertEquals("Please enter a valid email", error(form, R.id.email));
        assertEquals("Please enter your first name", error(form, R.id.firstName));

        type(form, R.id.email, "tester@shop.example");
        type(form, R.id.password, "secret1");
        type(form, R.id.firstName, "Ann");
        type(form, R.id.lastName, "Lee");
        click(form, R.id.create);
        // The seeded user's address is refused by the server, not by the form.
        assertEquals("This email is already registered", toast());

        type(form, R.id.email, "ann@shop.example");
        type(form, R.id.password, "abcde"); // the server asks for six characters
        click(form, R.id.create);
        assertEquals("Please enter a password", toast());

        type(form, R.id.password, "abcdef");
        click(form, R.id.create);
        assertTrue(Phone.until(signUp::isFinishing));
        // The sign-up screen returns only a result code; home then shows the deals fragment and a
        // Sign out row.
        shadowOf(home).receiveResult(request, shadowOf(signUp).getResultCode(), null);
        Phone.step();
        assertTrue(home.findMainFragment() instanceof StealsHeistFragment);
        assertTrue(drawerPosition(home, R.string.sign_out) > 0);
    }

    @Test
    public void restorePassword() throws Exception {
        HomeActivity home = signInScreen();
        main(home).findViewById(R.id.forgot_pass).performClick();
        RestorePasswordActivity restore = start(RestorePasswordActivity.class, shadowOf(home).getNextStartedActivity());
        EditText email = (EditText) restore.findViewById(R.id.email);
        // The send button is an action-bar menu item; an empty address fails locally and sets the
        // field's error.
        shadowOf(restore).clickMenuItem(R.id.action_send_message);
        assertEquals("Please enter a valid email", String.valueOf(email.getError()));

        email.setText("nobody@shop.example");
        shadowOf(restore).clickMenuItem(R.id.action_send_message);
        // A well-formed but unknown address and the seeded address each get their own answer from
        // the server as a toast.
        assertEquals("No account uses this e-mail address", toast());

        email.setText("tester@shop.example");
        shadowOf(restore).clickMenuItem(R.id.action_send_message);
        assertEquals("An email has been sent to tester@shop.example", toast());
    }

    // ---- sign in with Facebook and Twitter

    @Test
    public void signInWithFacebookThenTwitter() throws Exception {
        HomeActivity home = signInScreen();
        click(main(home), R.id.facebook);
        webSignIn(home, "fb.tester");
        // The provider user is new to the shop: the app asks for the shop account to link.
        assertEquals("Enter an e-mail address and a password for your Steals account", toast());
        // The latest dialog's decor view holds the email and password fields of the link prompt.
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog.getWindow().getDecorView(), R.id.email, "tester@shop.example");
        type(dialog.getWindow().getDecorView(), R.id.password, "steals123");
        click(dialog.getWindow().getDecorView(), R.id.btnOk);
        assertTrue(Phone.until(() -> home.findMainFragment() instanceof StealsHeistFragment));
        // After linking, the signed-in account is the shop account typed into the dialog.
        assertEquals("tester@shop.example", UserManager.getInstance().getAccount().getEmail());

        // Signs out and reopens the sign-in form, so the Twitter flow starts from the same state
        // as the Facebook one.
        drawer(home, R.string.sign_out);
        drawer(home, R.string.sign_in);
        click(main(home), R.id.twitter);
        webSignIn(home, "tw_tester");
        // Reading the prompt toast clears it; its text was already checked in the Facebook round.
        toast();
        dialog = ShadowDialog.getLatestDialog();
        type(dialog.getWindow().getDecorView(), R.id.email, "tweeter@shop.example");
        type(dialog.getWindow().getDecorView(), R.id.password, "secret1");
        click(dialog.getWindow().getDecorView(), R.id.btnOk);
        assertTrue(Phone.until(() -> home.findMainFragment() instanceof StealsHeistFragment));
        assertEquals("tweeter@shop.example", UserManager.getInstance().getAccount().getEmail());
    }

    // ---- settings

    @Test
    public void changePassword() throws Exception {
        // signedUp leaves the password secret1, which is the correct current password below.
        signedUp();
        ChangePasswordActivity screen = settings(R.string.pref_change_password, ChangePasswordActivity.class);
        View form = main(screen);
        // Round one: an empty current password, "abcd" (4 characters, under the 5 minimum) and a
        // mismatched confirmation give three errors at once.
        type(form, R.id.newPassword, "abcd");
        type(form, R.id.confirmPassword, "abce");
        click(form, R.id.update);
        assertEquals("Please enter your current password", error(form, R.id.currentPassword));
        assertEquals("Password must be at least 5 characters long", error(form, R.id.newPassword));
        assertEquals("Passwords do not match", error(form, R.id.confirmPassword));

        type(form, R.id.currentPassword, "wrong1");
        type(form, R.id.newPassword, "abcdef");
        click(form, R.id.update);
        // "abcdef" is long enough but has no digit, so only the new-password field complains.
        assertEquals("Password must contain at least one digit", error(form, R.id.newPassword));

        type(form, R.id.newPassword, "secret2");
        type(form, R.id.confirmPassword, "secret2");
        click(form, R.id.update);
        // Passes every local check, so the server judges the current password wrong1 and refuses
        // it.
        assertEquals("The current password is wrong", toast());

        type(form, R.id.currentPassword, "secret1");
        click(form, R.id.update);
        assertEquals("Your password has been changed", toast());
        // On success the form clears the new-password field.
        assertEquals("", ((InputValidationView) form.findViewById(R.id.newPassword)).getText().toString());
    }

    @Test
    public void accountDetails() throws Exception {
        String email = signedUp();
        ChangeAccountDetailsActivity screen = settings(R.string.account_details, ChangeAccountDetailsActivity.class);
        View form = main(screen);
        InputValidationView last = (InputValidationView) form.findViewById(R.id.lastName);
        // The form fills in after loading; the last name Lee comes from signedUp.
        assertTrue(Phone.until(() -> "Lee".equals(last.getText().toString())));
        assertEquals(email, ((InputValidationView) form.findViewById(R.id.email)).getText().toString());

        click(form, R.id.update);
        // The unchanged form shows a dialog whose view is a TextView carrying the no_changes text.
        assertEquals(screen.getString(R.string.no_changes),
                ((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());
        // A first name of a single space counts as empty.
        type(form, R.id.firstName, " ");
        type(form, R.id.email, "ann@");
        click(form, R.id.update);
        assertEquals("Please enter your first name", error(form, R.id.firstName));
        assertEquals("Please enter a valid email", error(form, R.id.email));

        type(form, R.id.firstName, "Anna");
        type(form, R.id.email, email);
        click(form, R.id.update);
        // Changing only the first name goes through without a question, and the profile shows
        // Anna.
        assertEquals(screen.getString(R.string.updated), toast());
        assertEquals("Anna", UserManager.getInstance().getAccount().getProfile().getFirstName());

        type(form, R.id.email, "anna" + email);
        click(form, R.id.update);
        assertEquals(screen.getString(R.string.change_email_question), dialogMessage());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(screen.getString(R.string.updated), toast());
        // After the email change is confirmed and saved, no user is signed in.
        assertTrue(UserManager.getInstance().isUndefined());
    }

    @Test
    public void connectAndDisconnectFacebookAndTwitter() throws Exception {
        signedUp();
        AccountConnectionsActivity screen = settings(R.string.account_connections, AccountConnectionsActivity.class);
        View view = main(screen);
        // Runs the same connect and disconnect steps for each toggle.
        for (int id : new int[] {R.id.toggleButtonFacebook, R.id.toggleButtonTwitter}) {
            CompoundButton toggle = (CompoundButton) view.findViewById(id);
            assertFalse(toggle.isChecked());
            click(view, id);
            // A tap alone leaves the toggle unchecked; it checks only once the web sign-in result
            // arrives.
            assertFalse(toggle.isChecked());
            // The provider user name includes the view id, so the two toggles link different
            // provider users.
            webSignIn(screen, "linked" + id);
            assertTrue(Phone.until(toggle::isChecked));
            // A second tap on a connected toggle disconnects it.
            click(view, id);
            assertTrue(Phone.until(() -> !toggle.isChecked()));
        }
    }

    @Test
    public void aboutAndTermsPages() throws Exception {
        // No sign-in is needed; each page's text appears after it loads.
        TextDataActivity about = settings(R.string.pref_about, TextDataActivity.class);
        assertTrue(Phone.until(() -> textShown(about, "Who we are")));
        TextDataActivity terms = settings(R.string.terms_and_conditions, TextDataActivity.class);
        assertTrue(Phone.until(() -> textShown(terms, "3. Returns")));
    }

    static boolean textShown(Activity activity, String text) {
        // Searches all the text under the window's decor view, so the text may sit in any child
        // view.
        return shadowOf(activity.getWindow().getDecorView()).innerText().contains(text);
    }

    @Test
    public void passcodeLock() throws Exception {
        // Keeps the controller so the same preferences screen can later be paused, stopped and
        // resumed.
        ActivityController<AppPreferencesActivity> prefs = Robolectric.buildActivity(AppPreferencesActivity.class).setup();
        PasscodeLockActivity lock = settings(prefs.get(), R.string.pref_passcode_title, PasscodeLockActivity.class);
        CompoundButton box = (CompoundButton) lock.findViewById(R.id.checkBox);
        assertFalse(box.isChecked());
        box.performClick();
        assertEquals("Please enter a new passcode", message(lock));
        // Enabling takes two entries: 1234, then a confirmation. A mismatched 1235 shows Wrong
        // PIN, and entering 1234 again completes the setup.
        keypad(lock, "1234");
        assertEquals("Confirm Code", message(lock));
        keypad(lock, "1235");
        assertEquals("Wrong PIN", message(lock));
        keypad(lock, "1234");
        assertEquals("Passcode lock enabled", toast());
        assertTrue(lock.isFinishing());
        assertEquals("1234", AppPreferences.getInstance().getPasscode());

        // Leaving the app and coming back asks for the code.
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // The first running process is marked cached while the screen pauses and stops, then
        // marked foreground before restart and resume; the app then asks for the code.
        ActivityManager.RunningAppProcessInfo process = manager.getRunningAppProcesses().get(0);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(manager).setProcesses(Collections.singletonList(process));
        prefs.pause().stop();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        prefs.restart().resume();
        // The unlock screen is built from the intent that the resumed preferences screen started.
        EnterPasscodeActivity unlock = start(EnterPasscodeActivity.class, shadowOf(prefs.get()).getNextStartedActivity());
        keypad(unlock, "9999");
        assertEquals("Wrong PIN", message(unlock));
        // A wrong code keeps the unlock screen open; the right one finishes it with RESULT_OK.
        assertFalse(unlock.isFinishing());
        keypad(unlock, "1234");
        assertEquals("Access granted", toast());
        assertTrue(unlock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(unlock).getResultCode());

        // Disabling asks for the current code first.
        lock = settings(prefs.get(), R.string.pref_passcode_title, PasscodeLockActivity.class);
        box = (CompoundButton) lock.findViewById(R.id.checkBox);
        // With a code set, the box shows checked but stays disabled until the current code is
        // entered.
        assertTrue(box.isChecked());
        assertFalse(box.isEnabled());
        assertEquals("Enter Current Code", message(lock));
        keypad(lock, "1111");
        assertEquals("Wrong PIN", message(lock));
        keypad(lock, "1234");
        assertTrue(box.isEnabled());
        box.performClick();
        // Unchecking asks for confirmation; the positive answer removes the stored code, leaving
        // null.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertNull(AppPreferences.getInstance().getPasscode());
    }

    // ---- newsletter

    @Test
    public void newsletterFromTheSettings() throws Exception {
        // The seeded user is signed in; the test waits for that user's subscription to load as
        // checked.
        DSServiceHelper.getInstance().login("tester@shop.example", "steals123");
        assertTrue(Phone.until(() -> !UserManager.getInstance().isUndefined()));
        NewsletterSubscriptionActivity screen = settings(R.string.subscribe, NewsletterSubscriptionActivity.class);
        View view = main(screen);
        CompoundButton news = (CompoundButton) view.findViewById(R.id.switchNews);
        assertTrue(Phone.until(news::isChecked));

        news.performClick();
        // Declining the question leaves the switch checked.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(news.isChecked());
        // Back leaves the question open: the switch follows its answer only.
        news.performClick();
        Phone.step();
        // A back press on the open question does not dismiss it.
        ShadowDialog.getLatestDialog().onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(news.isChecked());
        news.performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // Confirming unsubscribes; the switch unchecks and is usable again once the request is
        // done.
        assertTrue(Phone.until(() -> !news.isChecked() && news.isEnabled()));

        news.performClick();
        // Subscribing again disables the switch while it waits. The dialog asks the user to
        // confirm by email, the title shows pending and the refresh control appears.
        assertTrue(Phone.until(() -> !news.isEnabled()));
        assertEquals(screen.getString(R.string.please_confirm_your_subscription), dialogMessage());
        assertEquals(screen.getString(R.string.pending), ((TextView) view.findViewById(R.id.switchTitle)).getText());
        assertEquals(View.VISIBLE, view.findViewById(R.id.refreshStatus).getVisibility());
    }

    // ---- the rules they rest on

    @Test
    public void passwordPolicyAndEmailCheck() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        // isStrong checks the field's text and writes its reason onto the field: "abc1" has 4
        // characters, under the minimum of 5; "abcde" has no digit; "abcd1" passes and clears the
        // error.
        SecurityUtils.PasswordPolicy policy = new SecurityUtils.PasswordPolicy();
        field.setText("abc1");
        assertFalse(policy.isStrong(field));
        field.setText("abcde");
        assertFalse(policy.isStrong(field));
        assertEquals("Password must contain at least one digit", field.getError().toString());
        field.setText("abcd1");
        assertTrue(policy.isStrong(field));
        assertNull(field.getError());

        // The email pattern accepts dots and a plus sign in the local part, and rejects a space or
        // a missing domain.
        assertTrue(InputValidationPatterns.NEW_CREDIT_CARD_EMAIL.matcher("a.b+c@shop.example").matches());
        assertFalse(InputValidationPatterns.NEW_CREDIT_CARD_EMAIL.matcher("a b@shop.example").matches());
        assertFalse(InputValidationPatterns.NEW_CREDIT_CARD_EMAIL.matcher("ann@").matches());
    }
}
