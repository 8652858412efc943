package com.ls.dailysteals.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.ls.dailysteals.ui.activity.RestorePasswordActivity;
import com.ls.dailysteals.ui.activity.SignInWebActivity;
import com.ls.dailysteals.ui.activity.SignUpActivity;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.view.View;
import android.widget.ListView;

import com.ls.dailysteals.R;
import com.ls.dailysteals.core.service.Phone;
import com.ls.dailysteals.core.user.UserManager;
import com.ls.dailysteals.ui.activity.HomeActivity;
import com.ls.dailysteals.ui.fragment.SignInFragment;
import com.ls.dailysteals.ui.fragment.StealsHeistFragment;
import com.ls.dailysteals.ui.view.InputValidationView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        ShopServer.start();
    }

    @AfterClass
    public static void stop() {
        ShopServer.stop();
    }

    static int drawerPosition(HomeActivity home, int id) {
        ListView menu = (ListView) home.findViewById(R.id.menu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (menu.getAdapter().getItemId(i) == id) {
                return i;
            }
        }
        return -1;
    }

    static void drawer(HomeActivity home, int id) {
        ListView menu = (ListView) home.findViewById(R.id.menu);
        menu.performItemClick(null, drawerPosition(home, id), id);
        Phone.step();
    }

    static void type(View root, int id, String text) {
        ((InputValidationView) root.findViewById(id)).setText(text);
    }

    static HomeActivity signInScreen() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Phone.step();
        drawer(home, R.string.sign_in);
        return home;
    }

    static Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent;
    }

    @Test
    public void signUpAndRestorePassword() throws Exception {
        final HomeActivity home = signInScreen();
        home.findMainFragment().getView().findViewById(R.id.create_account).performClick();
        Intent signUpIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        final SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, signUpIntent).setup().get();
        View form = signUp.findMainFragment().getView();
        form.findViewById(R.id.create).performClick();
        assertEquals("Please enter a valid email", ((InputValidationView) form.findViewById(R.id.email)).getError());
        type(form, R.id.email, "tester@shop.example");
        type(form, R.id.password, "abcde");
        type(form, R.id.firstName, "Ann");
        type(form, R.id.lastName, "Lee");
        form.findViewById(R.id.create).performClick();
        Phone.until(() -> ShadowToast.getLatestToast() != null);
        System.out.println("TOAST1 " + ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        type(form, R.id.email, "ann@shop.example");
        form.findViewById(R.id.create).performClick();
        Phone.until(() -> ShadowToast.getLatestToast() != null);
        System.out.println("TOAST2 " + ShadowToast.getTextOfLatestToast());
        type(form, R.id.password, "abcdef");
        form.findViewById(R.id.create).performClick();
        assertTrue(Phone.until(() -> signUp.isFinishing()));
        shadowOf(home).receiveResult(signUpIntent, Activity.RESULT_OK, null);
        Phone.step();
        assertTrue(home.findMainFragment() instanceof StealsHeistFragment);
        assertTrue(drawerPosition(home, R.string.sign_out) >= 0);
    }

    @Test
    public void restorePassword() throws Exception {
        final HomeActivity home = signInScreen();
        home.findMainFragment().getView().findViewById(R.id.forgot_pass).performClick();
        RestorePasswordActivity restore = Robolectric.buildActivity(RestorePasswordActivity.class, next(home)).setup().get();
        EditText email = (EditText) restore.findViewById(R.id.email);
        shadowOf(restore).clickMenuItem(R.id.action_send_message);
        assertEquals("Please enter a valid email", String.valueOf(email.getError()));
        email.setText("nobody@shop.example");
        shadowOf(restore).clickMenuItem(R.id.action_send_message);
        Phone.until(() -> ShadowToast.getLatestToast() != null);
        System.out.println("TOAST3 " + ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        email.setText("tester@shop.example");
        shadowOf(restore).clickMenuItem(R.id.action_send_message);
        Phone.until(() -> ShadowToast.getLatestToast() != null);
        System.out.println("TOAST4 " + ShadowToast.getTextOfLatestToast());
    }

    /** Plays the browser on the provider's authorize page: Allow, and the callback URL it leads to. */
    static String allow(String url) throws Exception {
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        String html = new String(page.getInputStream().readAllBytes(), "UTF-8");
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(html);
        Matcher hidden = Pattern.compile("type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(html);
        assertTrue(action.find() && hidden.find());
        URL post = new URL(new URL(url), action.group(1));
        HttpURLConnection allow = (HttpURLConnection) post.openConnection();
        allow.setInstanceFollowRedirects(false);
        allow.setDoOutput(true);
        allow.getOutputStream().write((hidden.group(1) + "=" + URLEncoder.encode(hidden.group(2).replace("&amp;", "&"), "UTF-8")
                + "&user=someone").getBytes("UTF-8"));
        assertEquals(302, allow.getResponseCode());
        return allow.getHeaderField("Location");
    }

    /** Runs the web sign-in the fragment started and hands its result back. */
    static void webSignIn(Activity host) throws Exception {
        ShadowActivity.IntentForResult started = null;
        for (int i = 0; i < 500 && started == null; i++) {
            Phone.step();
            started = shadowOf(host).getNextStartedActivityForResult();
            Thread.sleep(10);
        }
        SignInWebActivity web = Robolectric.buildActivity(SignInWebActivity.class, started.intent).setup().get();
        WebView view = (WebView) web.findViewById(R.id.web_view);
        String callback = allow(started.intent.getStringExtra(SignInWebActivity.EXTRAS_URL));
        System.out.println("CALLBACK " + callback);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, callback);
        assertTrue(web.isFinishing());
        shadowOf(host).receiveResult(started.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
    }

    @Test
    public void signInWithFacebookAndTwitter() throws Exception {
        final HomeActivity home = signInScreen();
        home.findMainFragment().getView().findViewById(R.id.facebook).performClick();
        webSignIn(home);
        Phone.until(() -> ShadowToast.getLatestToast() != null);
        System.out.println("TOAST5 " + ShadowToast.getTextOfLatestToast());
        Phone.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog.getWindow().getDecorView(), R.id.email, "tester@shop.example");
        type(dialog.getWindow().getDecorView(), R.id.password, "steals123");
        dialog.findViewById(R.id.btnOk).performClick();
        assertTrue(Phone.until(() -> home.findMainFragment() instanceof StealsHeistFragment));
        drawer(home, R.string.sign_out);
        drawer(home, R.string.sign_in);
        ShadowToast.reset();
        home.findMainFragment().getView().findViewById(R.id.twitter).performClick();
        webSignIn(home);
        Phone.until(() -> ShadowToast.getLatestToast() != null);
        System.out.println("TOAST6 " + ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInAndOut() throws Exception {
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Phone.step();
        drawer(home, R.string.sign_in);
        View form = home.findMainFragment().getView();
        form.findViewById(R.id.sign_in).performClick();
        Phone.step();
        assertEquals("Please enter your email", ((InputValidationView) form.findViewById(R.id.user)).getError());
        assertEquals("Please enter a password", ((InputValidationView) form.findViewById(R.id.password)).getError());

        type(form, R.id.user, "tester@shop.example");
        type(form, R.id.password, "wrong1");
        form.findViewById(R.id.sign_in).performClick();
        Phone.until(() -> ShadowToast.getLatestToast() != null);
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());

        type(form, R.id.password, "steals123");
        form.findViewById(R.id.sign_in).performClick();
        assertTrue(Phone.until(() -> home.findMainFragment() instanceof StealsHeistFragment));
        assertTrue(drawerPosition(home, R.string.sign_out) >= 0);
        drawer(home, R.string.sign_out);
        assertTrue(UserManager.getInstance().isUndefined());
        assertTrue(drawerPosition(home, R.string.sign_in) >= 0);
    }
}
