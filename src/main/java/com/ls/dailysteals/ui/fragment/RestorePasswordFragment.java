/*
 * Screen that asks for an e-mail address and sends a password-restore request through the
 * inherited fireRequest when the send action is chosen. The input is checked first, and an invalid
 * address marks the field with an error instead of sending anything.
 */
package com.ls.dailysteals.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.ls.dailysteals.R;
import com.ls.dailysteals.core.rest.RestStatusCode;
import com.ls.dailysteals.util.Utils;

public class RestorePasswordFragment extends RestfulFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_restore_password, container, false);
    }

    @Override
    protected void onCreateActionMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.send_message, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_send_message:
                // When validation fails, control falls through to default, and the item is passed
                // on to the superclass.
                if (validateInput()) {
                    sendEmail();
                    return true;
                }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        final EditText email = (EditText) rootView.findViewById(R.id.email);
        Utils.applyItalicHint(email);
    }

    private boolean validateInput() {
        EditText email = (EditText) getView().findViewById(R.id.email);

        if (!Utils.validateEmail(email)) {
            email.setError(getString(R.string.please_write_your_email));
            return false;
        } else {
            return true;
        }
    }

    private void sendEmail() {
        final EditText email = (EditText) getView().findViewById(R.id.email);
        final String emailText = email.getText().toString();

        // Each send creates a new request object, so the base class's duplicate check never blocks
        // a repeated send.
        fireRequest(new RestfulRequest() {
            @Override
            public long doRequest() {
                return serviceHelper.restorePassword(emailText);
            }

            @Override
            protected void handleSuccess(int code, String msg) {
                // Reads the field again when the result arrives, so the toast shows whatever the
                // field holds at that moment.
                showToast(getString(R.string.email_has_been_sent) + " " + email.getText());
            }

            @Override
            protected void handleError(int code, String msg) {
                switch (code) {
                    // Code -5 shows the server's message as it stands; every other code uses the
                    // base error handling.
                    case RestStatusCode.NOT_SUCCESSFULLY:
                        showToast(msg);
                        break;
                    default:
                        super.handleError(code, msg);
                        break;
                }
            }

            @Override
            public int eventType() {
                return 10;
            }
        });
    }
}
