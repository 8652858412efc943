/*
 * Runs a two-phase OAuth sign-in with Twitter or Facebook on a background AuthorizeTask. In
 * GET_ACCESS it builds the authorization URL, first fetching a request token for Twitter, and
 * opens SignInWebActivity. When that activity returns, its callback data is placed on the host
 * activity's intent, and GRANT_ACCESS exchanges the callback for an access token, which goes to
 * the subclass through onAccessGranted. The fragment and the task share accountType, the service
 * and both tokens. The account type and the tokens are kept in the saved-state bundle, while the
 * service is rebuilt from accountType before granting.
 */
package com.ls.dailysteals.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.ls.dailysteals.R;
import com.ls.dailysteals.core.manager.authenticator.Authenticator;
import com.ls.dailysteals.core.user.AccountType;
import com.ls.dailysteals.ui.activity.SignInWebActivity;
import com.ls.dailysteals.util.UiEngine;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.scribe.exceptions.OAuthConnectionException;
import org.scribe.exceptions.OAuthException;
import org.scribe.model.Token;
import org.scribe.oauth.OAuthService;

public abstract class ConnectionFragment extends WizardFragment {

    /**
     * Only one task is kept. authorize cancels the previous task before replacing this reference.
     */
    protected AuthorizeTask authorizeTask;

    /**
     * Not saved in the bundle, so signInWithSocial re-creates it from accountType after the web
     * sign-in returns.
     */
    protected OAuthService oAuthService;
    /**
     * Set only for Twitter during GET_ACCESS and null otherwise. It is needed again in
     * GRANT_ACCESS, so it is saved in the bundle to survive recreation while the web activity is
     * in front.
     */
    protected Token tokenRequest;
    protected Token tokenAccess;

    /**
     * Never assigned here, so a subclass must set it before signing in. signInWithSocial switches
     * on it, and a switch on a null enum throws NullPointerException.
     */
    protected AccountType accountType;

    @Override
    public void onStop() {
        super.onStop();

        if (authorizeTask != null) {
            if (authorizeTask.getStatus() == AsyncTask.Status.RUNNING) {
                if (!authorizeTask.isCancelled()) {
                    // cancel(false) does not interrupt the worker, so a network call already in
                    // progress still finishes. Afterwards onCancelled runs instead of
                    // onPostExecute.
                    authorizeTask.cancel(false);
                }
            }
        }
    }

    @Override
    protected void readArgs(Bundle args, Bundle savedInstanceState) {
        super.readArgs(args, savedInstanceState);

        //Retrieve data after Activity has been recreated
        if (savedInstanceState != null) {
            // The keys must match the ones written in onSaveInstanceState.
            accountType = (AccountType) savedInstanceState.getSerializable("type");
            tokenAccess = (Token) savedInstanceState.getSerializable("token.access");
            tokenRequest = (Token) savedInstanceState.getSerializable("token.request");
        }
    }

    //Save account type and tokens
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable("type", accountType);
        outState.putSerializable("token.access", tokenAccess);
        outState.putSerializable("token.request", tokenRequest);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (resultCode) {
            // WEBVIEW_RETURN_CODE is the request code used when starting SignInWebActivity, but it
            // is compared against resultCode here, so that activity has to return it as its result.
            case SignInWebActivity.WEBVIEW_RETURN_CODE:
                //Sign in callback returning to activity
                if (data != null) {
                    //Redirect
                    getActivity().getIntent().setData(data.getData());
                    //Grant access to (sign | sign up) app
                    signInWithSocial(AuthorizeTask.GRANT_ACCESS);
                }
                break;
        }
    }

    //Get access and show facebook
    protected void signInWithFacebook() {
        // The service is created before the task starts so that the background work finds it in
        // oAuthService.
        openFacebook();
        authorize(AuthorizeTask.GET_ACCESS);
    }

    //Get access and show twitter
    protected void signInWithTwitter() {
        openTwitter();
        authorize(AuthorizeTask.GET_ACCESS);
    }

    /**
     * Starting a new sign-in step always abandons any earlier task first, so two tasks never write
     * the shared token fields at the same time.
     */
    protected void authorize(int action) {
        if (authorizeTask != null)
            authorizeTask.cancel(false);
        authorizeTask = new AuthorizeTask();
        authorizeTask.execute(action);
    }

    protected void openFacebook() {
        oAuthService = Authenticator.createFacebookService();
    }

    protected void openTwitter() {
        oAuthService = Authenticator.createTwitterService();
    }

    /**
     * The service must be reopened because oAuthService is not restored after recreation. An
     * account type other than Twitter or Facebook leaves the current service unchanged.
     */
    protected void signInWithSocial(int action) {
        //Reopen service
        switch (accountType) {
            case Twitter:
                openTwitter();
                break;
            case Facebook:
                openFacebook();
                break;
        }
        //Grant access to (sign | sign up) app
        authorize(action);
    }

    /**
     * Called from doInBackground, so it runs on the worker thread, not the main thread.
     */
    protected abstract void onAccessGranted(Token tokenAccess);

    /**
     * The Integer parameter is the action, GET_ACCESS or GRANT_ACCESS. The Boolean result is true
     * only when an access token was obtained.
     */
    protected class AuthorizeTask extends AsyncTask<Integer, Void, Boolean> {

        public static final int GET_ACCESS = 1;
        public static final int GRANT_ACCESS = 2;

        // The callback uri, read on the main thread while the fragment is still attached
        private Uri uri;

        @Override
        protected void onPreExecute() {
            uri = getActivity().getIntent().getData();
            //Start spinner
            uiEngine.setRefreshing(true);
            //Disable top buttons
            uiEngine.onEvent(UiEngine.UiEventType.FADE, getView(), null, true);

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean grantedAccess) {
            // On success the spinner stays on and the buttons stay faded. Because GET_ACCESS
            // always yields false, the UI is released once the web activity has been launched.
            if (!grantedAccess) {
                //Stop spinner
                uiEngine.setRefreshing(false);
                //Enable top buttons
                uiEngine.onEvent(UiEngine.UiEventType.FADE, getView(), null, false);
            }

            super.onPostExecute(grantedAccess);
        }

        @Override
        protected void onCancelled(Boolean grantedAccess) {
            // Cancelled in onStop: onPostExecute is skipped, so it is run here to release the
            // spinner and the top buttons the same way.
            onPostExecute(Boolean.TRUE.equals(grantedAccess));

            super.onCancelled(grantedAccess);
        }

        @Override
        protected Boolean doInBackground(Integer... action) {
            // The result of getAccess is discarded, so a GET_ACCESS run always returns false.
            boolean grantedAccess = false;

            // A task cancelled before it starts does no network work and reports false.
            if (!isCancelled()) {
                //Get (request | access)?
                switch (action[0]) {
                    case GET_ACCESS:
                        getAccess();
                        break;
                    case GRANT_ACCESS:
                        grantedAccess = grantAccess();
                        break;
                }
            }

            return grantedAccess;
        }

        /**
         * For Facebook the authorization URL is requested with a null request token. An
         * OAuthException skips the launch and is reported through handleError.
         */
        private boolean getAccess() {
            boolean result = false;

            tokenRequest = null;

            try {
                //Request token is only needed for twitter
                if (accountType == AccountType.Twitter) {
                    //Get request token
                    tokenRequest = oAuthService.getRequestToken();
                    // Becomes true only after a Twitter request token is fetched. Facebook returns
                    // false even when the activity starts.
                    result = true;
                }

                //Authorisation url
                String url = oAuthService.getAuthorizationUrl(tokenRequest);

                //Create an intent for opening SignInWebActivity
                Intent intentAuth = new Intent(getActivity(), SignInWebActivity.class);

                //Data
                intentAuth.putExtra("com.ls.dailysteals.url", url);
                // The account type is passed as a Serializable enum, next to the URL.
                intentAuth.putExtra("com.ls.dailysteals.account.type", accountType);

                //SignInWebActivity displays the url
                startActivityForResult(intentAuth, SignInWebActivity.WEBVIEW_RETURN_CODE);
            } catch (OAuthException ec) {
                handleError(ec);
            }

            return result;
        }

        private boolean grantAccess() {
            boolean result = false;

            tokenAccess = null;

            //Request access token
            if (uri != null && (uri.toString().contains("restful-ds://callback") || uri.toString().contains("fb000000000000000://authorize/"))) {
                try {
                    //Grant access
                    tokenAccess = Authenticator.grantAccess(tokenRequest, oAuthService, uri);

                    if (tokenAccess != null) {
                        //Access granted
                        onAccessGranted(tokenAccess);
                        result = true;
                    }
                } catch (OAuthException ec) {
                    handleError(ec);
                }
            }

            //Not granted
            if (tokenAccess == null) {
                // This one message covers three cases: a non-matching uri, a null token from
                // Authenticator, and a caught exception, which also shows its own toast first.
                showToast(getString(R.string.login_err_not_granted));
            }

            return result;
        }

        /**
         * A connection error handled by a provider-specific handler replaces the generic message.
         * Any other exception shows its message text.
         */
        private void handleError(OAuthException ec) {
            boolean handled = false;
            if (ec instanceof OAuthConnectionException) {
                handled = handleConnectionError((OAuthConnectionException) ec);
            }

            //Fall back to the exception message
            if (!handled) {
                showToast(ec.getMessage());
            }
        }

        /**
         * Returns true only when a provider handler has already shown its own toast. False lets
         * handleError show the exception message.
         */
        private boolean handleConnectionError(OAuthConnectionException ec) {
            // scribe 1.3.7's OAuthConnectionException keeps no connection, so there is none to read.
            HttpURLConnection connection = null;

            if (connection != null)
                switch (accountType) {
                    case Twitter:
                        return handleTwitterError(connection);
                }

            return false;
        }

        /**
         * Only a 401 response with a date header that fails validateTime is reported as a clock
         * problem. An IOException is swallowed and returns false, so the generic message is shown.
         */
        private boolean handleTwitterError(HttpURLConnection connection) {
            try {
                int responseCode = connection.getResponseCode();
                switch (responseCode) {
                    case 401:
                        //401 means that client/server times may not be matching
                        if (!validateTime(connection.getHeaderFieldDate("date", -1))) {
                            showToast(getString(R.string.login_err_time_incorrect));
                            return true;
                        }
                        break;
                }
            } catch (IOException e) {
            }
            return false;
        }

        /**
         * getTimeInMillis is epoch-based regardless of the calendar's time zone, so
         * clientTimeMillis equals the current time. Because of rounding, an offset of 1,800,000 ms
         * (0.5 h) rounds to 1 and fails, while 1,799,999 ms rounds to 0 and passes. The effective
         * tolerance is therefore just under 30 minutes either way.
         */
        private boolean validateTime(long serverTimeMillis) {
            if (serverTimeMillis != -1) {
                Date clientTime = new Date(System.currentTimeMillis());
                Calendar serverCalendar = Calendar.getInstance();
                serverCalendar.setTimeZone(TimeZone.getTimeZone("gmt"));
                serverCalendar.setTime(clientTime);

                long clientTimeMillis = serverCalendar.getTimeInMillis();
                long offset = Math.abs(clientTimeMillis - serverTimeMillis);
                int offsetHours = Math.round((1.0f * offset) / (1000 * 60 * 60));

                if (offsetHours >= 1) {
                    return false;
                }
            }
            return true;
        }
    }
}
