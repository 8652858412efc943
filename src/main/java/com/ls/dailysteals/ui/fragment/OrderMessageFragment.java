/*
 * Shows the message attached to an order's return, and fetches it from the server when the stored
 * one is empty. initViews renders the stored message. If it is empty, initViews instead sends a
 * request carrying the auth token, the user id and the return's id as return_id. On success the order
 * is loaded again from the provider, so onLoadFinishedImpl calls initViews a second time, which asks
 * no more even if the message is still empty. The menu
 * offers to send the message through an app that accepts ACTION_SEND.
 */
package com.ls.dailysteals.ui.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.ls.dailysteals.R;
import com.ls.dailysteals.core.rest.RestService;
import com.ls.dailysteals.core.rest.RestStatusCode;
import com.ls.dailysteals.core.user.UserManager;
import com.ls.dailysteals.ui.view.email.EmailMovementMethod;

import java.util.List;

public class OrderMessageFragment extends OrderDetailsBaseFragment {

    private boolean messageAnswered;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_message, container, false);
    }

    private RestfulRequest getReturnRequest() {
        return new RestfulRequest() {
            @Override
            public long doRequest() {
                // Parameters are built when the request runs, so they read the token and user id
                // current at that moment.
                return serviceHelper.returnMessageRequest(createParams());
            }

            @Override
            protected void handleSuccess(int code, String msg) {
                // Reloads the order through the resource loader; its load-finished step then calls
                // initViews again with the refreshed row.
                messageAnswered = true;
                getLoaderManager().restartLoader(RESOURCE_LOADER_ID, null, getResourceLoader());
            }

            @Override
            protected void handleError(int code, String msg) {
                switch (code) {
                    // Code -2 gets a server-communication toast instead of the base error
                    // handling.
                    case RestStatusCode.SERVER_COMMUNITATION_ERROR:
                        showToast(getString(R.string.error_server_communication));
                        break;

                    default:
                        super.handleError(code, msg);
                        break;
                }
            }

        };
    }

    private RestService.RequestParams createParams() {
        RestService.RequestParams params = new RestService.RequestParams();
        params.put("authtoken", UserManager.getInstance().getAuthToken().getToken());
        params.put("userid", String.valueOf(UserManager.getInstance().getUserId()));
        params.put("return_id", order.getReturnObj().getId());
        return params;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        if (order != null){
            // Relies on the order having a return object; with a null one this line would throw.
            String message = order.getReturnObj().getMessage();
            if (!TextUtils.isEmpty(message)) {
                loadMessage(message);
            } else if (!messageAnswered) {
                fireRequest(getReturnRequest());
            }
        }
    }

    private void loadMessage(String message) {
        // Treats the text as HTML if it contains a closing tag or a self-closing tag. For example,
        // "<b>Hi</b>" goes to the WebView, while "a < b" goes to the plain TextView.
        boolean containsHTML = (message.contains("</") || message.contains("/>"));
        if (containsHTML) {
            WebView webView = (WebView) getView().findViewById(R.id.web_view);
            webView.setVisibility(View.VISIBLE);
            webView.loadDataWithBaseURL(null, message, "text/html", "UTF-8", null);
        }else{
            TextView tvBody = (TextView) getView().findViewById(R.id.body);
            tvBody.setVisibility(View.VISIBLE);
            tvBody.setText(message);
            // Plain-text messages get EmailMovementMethod, set as the TextView's movement method.
            tvBody.setMovementMethod(new EmailMovementMethod());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.send_email, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_send_email: openEmailClient(); break;

            default: break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void openEmailClient(){
        String message = order != null ? order.getReturnObj().getMessage() : null;
        if (!TextUtils.isEmpty(message)) {
            // The message is sent as text/html, with EXTRA_TEXT holding the Spanned result of
            // Html.fromHtml.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/html");
            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(message));

            boolean isIntentSafe = false;

            PackageManager packageManager = getActivity().getPackageManager();
            // startActivity throws when no app can handle the intent, so the code checks for a
            // matching activity first and shows a toast if none is found.
            List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
            if (activities.size() > 0) {
                isIntentSafe = true;
            }

            if (isIntentSafe){
                // A chooser with a null title lets the user pick which app sends the message.
                Intent mailer = Intent.createChooser(intent, null);
                startActivity(mailer);
            }else{
                showToast(getString(R.string.set_up_your_email_client));
            }
        }
    }
}
