/*
 * Runs a newsletter subscription screen made of a switch and two buttons, whose state follows the
 * status codes from three REST requests. The base resource request is the status query, so the
 * screen opens by asking the server for the current state. Each request's success handler maps a
 * code onto one of four view states: subscribed, pending, unsubscribed or error. Turning the
 * switch on sends the subscribe request at once. Turning it off only opens a confirmation dialog,
 * whose answer comes back through onButtonClicked. setChecked detaches the switch listener
 * whenever a server state is applied, so that applying it never starts another request.
 */
package com.ls.dailysteals.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ls.dailysteals.R;
import com.ls.dailysteals.core.rest.RestStatusCode;
import com.ls.dailysteals.core.rest.resource.newsletter.SubscriptionStatusCode;
import com.ls.dailysteals.ui.menu.MenuFilter;
import com.ls.dailysteals.util.Utils;

import de.ankri.views.Switch;

public class NewsletterSubscriptionFragment extends RestfulFragment {

    public static final String    NOT_SUBSCRIBED    = "not subscribed";

    /**
     * Dialog kinds, stored under "type" in the dialog's arguments and read back in
     * DialogFactory.onCreateDialog, which throws for any other value.
     */
    private static final int CONFIRM_DIALOG = 0;
    private static final int WARNING_DIALOG = 1;

    /**
     * Kept in a field so setChecked can reattach the same listener after silencing the switch.
     */
    private SwitchCheckedChange   checkedChange;

    private Switch subscribe;
    private Button sendEmail;
    private Button refreshStatus;
    private TextView switchTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_newsletter_subscription, container, false);
    }

    @Override
    protected RestfulRequest getBaseResourceRequest() {
        // The first load and the refresh button share one request factory, so both map status
        // codes onto views in the same way.
        return getRefreshRequest();
    }

    @Override
    protected void findViews(View view) {
        subscribe = (Switch) view.findViewById(R.id.switchNews);
        sendEmail = (Button) view.findViewById(R.id.sendEmail);
        refreshStatus = (Button) view.findViewById(R.id.refreshStatus);
        switchTitle = (TextView) view.findViewById(R.id.switchTitle);
    }

    @Override
    protected  void initViews(View view, Bundle savedInstanceState) {
        // Both steps dereference the view fields filled by findViews, so findViews must already
        // have run.
        initSwitch();
        initButtons();
    }

    private void initSwitch() {
        checkedChange = new SwitchCheckedChange();
        subscribe.setOnCheckedChangeListener(checkedChange);
    }

    private void initButtons() {
        sendEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendEmail();
            }
        });

        refreshStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshStatus();
            }
        });
    }

    private void subscribe(){
        // With no serviceHelper nothing is sent, and the switch stays where the user moved it.
        if (serviceHelper != null) {
            fireRequest(new RestfulRequest(){

                @Override
                public long doRequest() {
                    return serviceHelper.subscribeToNewsletter();
                }

                @Override
                protected void handleSuccess(int code, String msg) {
                    // A 200 shows the please-confirm warning and moves the screen to pending, and
                    // a 3 resets it to unsubscribed. Note that 200 means pending here but
                    // subscribed in the status request.
                    switch (code) {
                        case RestStatusCode.SC_OK: showWarning(); onPending(); break;
                        case SubscriptionStatusCode.UNSUBSCRIBED: onUnSubscribe(); break;
                        default: super.handleSuccess(code, msg); break;
                    }
                }

                @Override
                protected void handleError(int code, String msg) {
                    // Base error handling runs first; onError then disables the switch and shows
                    // only the refresh button, leaving the status query as the way to recover.
                    super.handleError(code, msg);
                    onError();
                }

                @Override
                public int eventType() {
                    return 10;
                }
            });
        }
    }

    private void unSubscribe(){
        if (serviceHelper != null) {
            fireRequest(new RestfulRequest(){

                @Override
                public long doRequest() {
                    return serviceHelper.unSubscribeToNewsletter();
                }

                @Override
                protected void handleSuccess(int code, String msg) {
                    // Both 3 and 200 end in the unsubscribed state, while a 1 puts the switch back
                    // to subscribed.
                    switch (code) {
                        case SubscriptionStatusCode.UNSUBSCRIBED: onUnSubscribe(); break;
                        case RestStatusCode.SC_OK: onUnSubscribe(); break;
                        case SubscriptionStatusCode.SUBSCRIBED: onSubscribe(); break;
                        default: super.handleSuccess(code, msg); break;
                    }
                }

                @Override
                protected void handleError(int code, String msg) {
                    super.handleError(code, msg);
                    onError();
                }

                @Override
                public int eventType() {
                    return 10;
                }
            });
        }
    }

    private void refreshStatus(){
        // A new request object is built on each press through getRefreshRequest.
        fireRequest(getRefreshRequest());
    }

    private RestfulRequest getRefreshRequest(){
        return new RestfulRequest(){

            @Override
            public long doRequest() {
                return serviceHelper.getNewsletterSubscriptionStatus();
            }

            @Override
            protected void handleSuccess(int code, String msg) {
                // Status mapping: 2 gives pending, 3 gives unsubscribed, 200 gives subscribed.
                // Other codes go only to the base handler and change no view here.
                switch (code) {
                    case SubscriptionStatusCode.PENDING: onPending(); break;
                    case SubscriptionStatusCode.UNSUBSCRIBED: onUnSubscribe(); break;
                    case RestStatusCode.SC_OK: onSubscribe(); break;
                    default: super.handleSuccess(code, msg); break;
                }
            }

            @Override
            protected void handleError(int code, String msg) {
                super.handleError(code, msg);
                onError();
            }

            @Override
            public int eventType() {
                return 10;
            }
        };
    }

    /**
     * Without detaching, setChecked(false) in onUnSubscribe would fire onCheckedChanged and pop
     * the unsubscribe confirmation, and setChecked(true) would send another subscribe request.
     */
    private void setChecked(boolean state){
        subscribe.setOnCheckedChangeListener(null);
        subscribe.setChecked(state);
        subscribe.setOnCheckedChangeListener(checkedChange);
    }

    private void onSubscribe(){
        setChecked(true);
        subscribe.setEnabled(true);
        switchTitle.setEnabled(true);
        switchTitle.setText(getString(R.string.subscribe));
        Utils.setViewVisibility(false, sendEmail, refreshStatus);
    }

    /**
     * In the pending state the switch is off and locked, and both buttons are shown, so the user
     * can resend the request or poll the status.
     */
    private void onPending(){
        setChecked(false);
        subscribe.setEnabled(false);
        switchTitle.setEnabled(false);
        switchTitle.setText(getString(R.string.pending));
        Utils.setViewVisibility(true, sendEmail, refreshStatus);
    }

    private void onUnSubscribe(){
        setChecked(false);
        subscribe.setEnabled(true);
        switchTitle.setEnabled(true);
        switchTitle.setText(getString(R.string.subscribe));
        Utils.setViewVisibility(false, sendEmail, refreshStatus);
    }

    /**
     * Unlike pending, only the refresh button is shown after an error; the send button stays
     * hidden.
     */
    private void onError(){
        setChecked(false);
        subscribe.setEnabled(false);
        switchTitle.setEnabled(false);
        switchTitle.setText(getString(R.string.subscribe));
        Utils.setViewVisibility(true, refreshStatus);
        Utils.setViewVisibility(false, sendEmail);
    }

    @Override
    protected MenuFilter getMenuFilter() {
        MenuFilter filter = new MenuFilter();
        filter.addTarget(R.menu.settings, MenuFilter.REMOVE);
        return filter;
    }

    private void sendEmail(){
        // Resends the subscribe request. A 200 reply shows the warning again and keeps the screen
        // pending.
        subscribe();
    }

    private void showConfirm(){
        DialogFactory newFragment = createDialog(CONFIRM_DIALOG);
        // Both dialogs use the same "dialog" tag in the child fragment manager.
        newFragment.show(getChildFragmentManager(), "dialog");
    }

    private void showWarning(){
        DialogFactory newFragment = createDialog(WARNING_DIALOG);
        newFragment.show(getChildFragmentManager(), "dialog");
    }

    private DialogFactory createDialog(int dialogType){
        DialogFactory dialog = new DialogFactory();
        Bundle args = new Bundle();
        // The type goes into the arguments Bundle, which the framework restores when it re-creates
        // the dialog fragment.
        args.putInt("type", dialogType);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onButtonClicked(Bundle bundle, int flag) {
        // flags sent by the unsubscribe confirmation dialog (yes / no)
        switch (flag) {
            // Yes sends the unsubscribe request. No calls onSubscribe to switch the control back
            // on, since the user had turned it off, and sends no request.
            case BaseDialogFragment.POSITIVE_FLAG: unSubscribe(); break;
            case BaseDialogFragment.NEGATIVE_FLAG: onSubscribe(); break;

            default: break;
        }
    }

    public static class DialogFactory extends BaseDialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // getArguments is relied on being set; createDialog always sets it before showing.
            int type = getArguments().getInt("type");

            Dialog dialog = null;
            switch (type) {
                case CONFIRM_DIALOG: dialog = buildConfirmDialog(); break;
                case WARNING_DIALOG: dialog = buildWarningDialog(); break;

                default:
                    throw new IllegalArgumentException("Wrong dialog type!");
            }

            return dialog;
        }

        private Dialog buildConfirmDialog() {
            // The buttons report through dialogCallbacks with the two flags that onButtonClicked
            // switches on, so these numbers must match there. Only they close it, so one answer
            // always comes back.
            setCancelable(false);
            return new AlertDialog.Builder(getActivity())
                    .setTitle("")
                    .setMessage(getString(R.string.are_you_sure_you_want_to_unsubscribe))
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialogCallbacks.notifySetButtonClicked(null, POSITIVE_FLAG);
                        }
                    })
                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialogCallbacks.notifySetButtonClicked(null, NEGATIVE_FLAG);
                        }
                    })
                    .create();
        }

        private Dialog buildWarningDialog() {
            return new AlertDialog.Builder(getActivity())
                    .setTitle("")
                    .setMessage(getString(R.string.please_confirm_your_subscription))
                    .setPositiveButton(getString(R.string.ok), null)
                    .create();
        }
    }

    /**
     * Only user toggles reach this listener, because setChecked removes it during changes made
     * from code.
     */
    private class SwitchCheckedChange implements CompoundButton.OnCheckedChangeListener {

        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                subscribe();
            } else {
                // Switching off does not unsubscribe yet. The switch stays off until the dialog
                // answers, and choosing no turns it back on.
                showConfirm();
            }
        }

    }
}
