/*
 * A settings screen for changing the account password. Three input fields are checked by their
 * validators when the update button is clicked. Only when all three pass is a REST request fired,
 * carrying the new, confirmation and current passwords. The password policy is built in onCreate
 * and read by the new-password validator. On success a toast is shown and all three fields and
 * their error messages are cleared; a server code of -5 shows the server's message instead of the
 * default error handling.
 */
package com.ls.dailysteals.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.ls.dailysteals.R;
import com.ls.dailysteals.core.rest.RestStatusCode;
import com.ls.dailysteals.ui.menu.MenuFilter;
import com.ls.dailysteals.ui.view.InputValidationView;
import com.ls.dailysteals.util.DoubleClickFilter;
import com.ls.dailysteals.util.SecurityUtils;
import com.ls.dailysteals.util.Utils;

public class ChangePasswordFragment extends RestfulFragment {

    private InputValidationView currentPwd;
    private InputValidationView newPwd;
    private InputValidationView confirmPwd;

    private Button updatePwd;
    /**
     * Built in onCreate and used only by the new-password validator, so validation assumes
     * onCreate has already run.
     */
    private SecurityUtils.PasswordPolicy policy;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        policy = new SecurityUtils.PasswordPolicy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_password, container, false);
    }

    @Override
    protected void findViews(View view) {
        currentPwd = (InputValidationView) view.findViewById(R.id.currentPassword);
        newPwd = (InputValidationView) view.findViewById(R.id.newPassword);
        confirmPwd = (InputValidationView) view.findViewById(R.id.confirmPassword);

        updatePwd = (Button) view.findViewById(R.id.update);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        Utils.applyItalicHint(currentPwd.getInput(), newPwd.getInput(), confirmPwd.getInput());

        // Each click runs all three validators, and the password request is sent only when none of
        // them fails.
        updatePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!hasInvalidFields()) {
                    updatePassword();
                }
            }
        });
        // The DoubleClickFilter touch listener sees touches on the same button as the click
        // listener above.
        updatePwd.setOnTouchListener(new DoubleClickFilter());

        initValidators();
    }

    @Override
    protected MenuFilter getMenuFilter() {
        MenuFilter filter = new MenuFilter();
        filter.addTarget(R.menu.settings, 0);
        return filter;
    }

    @Override
    public void onStart() {
        super.onStart();
        currentPwd.requestFocus();
    }

    private void initValidators() {
        currentPwd.setValidator(new InputValidationView.Validator() {
            @Override
            public boolean validate(CharSequence text) {
                return text.length() > 0;
            }

            @Override
            public String getErrorMessage() {
                return getString(R.string.login_err_enter_old_password);
            }
        });

        newPwd.setValidator(new InputValidationView.Validator() {
            @Override
            public boolean validate(CharSequence text) {
                // Checks the EditText itself rather than the text argument, and getErrorMessage
                // reads the error currently set on that input. So the message shown comes from the
                // input's own error state, not from a string resource.
                return policy.isStrong(newPwd.getInput());
            }

            @Override
            public String getErrorMessage() {
                return newPwd.getInput().getError().toString();
            }
        });

        confirmPwd.setValidator(new InputValidationView.Validator() {
            @Override
            public boolean validate(CharSequence text) {
                // TextUtils.equals compares the contents and treats two nulls as equal. Two empty
                // fields therefore match here, and emptiness is caught by the new-password
                // validator instead.
                return TextUtils.equals(newPwd.getText(), confirmPwd.getText());
            }

            @Override
            public String getErrorMessage() {
                return getString(R.string.login_err_password_mismatch);
            }
        });
    }

    /**
     * All three isValid calls run before any branching, so every field's validator runs on each
     * click. Focus then moves to the first failing field in screen order. For example, if the
     * current password is fine but the new and confirm fields both fail, focus goes to the
     * new-password field and the method returns true.
     */
    private boolean hasInvalidFields() {
        boolean hasInvalid = true;

        boolean isCurrentPwdValid = currentPwd.isValid(true);
        boolean isNewPwdValid = newPwd.isValid(true);
        boolean isConfirmPwdValid = confirmPwd.isValid(true);

        if (!isCurrentPwdValid) {
            currentPwd.requestFocusToField();
        } else if (!isNewPwdValid) {
            newPwd.requestFocusToField();
        } else if (!isConfirmPwdValid) {
            confirmPwd.requestFocusToField();
        } else {
            hasInvalid = false;
        }
        return hasInvalid;
    }

    private void updatePassword() {
        fireRequest(new RestfulRequest() {
            @Override
            public long doRequest() {
                // Snapshots the three field texts at the moment the request runs.
                Passwords passwords = getPasswords();
                // The arguments go in the order new, confirmation, current, which differs from the
                // order of the fields on screen.
                return serviceHelper.changePassword(passwords.getNewPwd(), passwords.getConfirmPwd(), passwords.getCurrentPwd());
            }

            @Override
            protected void handleSuccess(int code, String msg) {
                Toast.makeText(getActivity(), getString(R.string.login_msg_password_changed), Toast.LENGTH_LONG)
                        .show();

                // Clearing both the text and the errors leaves the form blank and free of stale
                // validation marks after a change.
                Utils.clearText(currentPwd.getInput(), newPwd.getInput(), confirmPwd.getInput());
                Utils.clearErrorMessage(currentPwd.getInput(), newPwd.getInput(), confirmPwd.getInput());
            }

            @Override
            protected void handleError(int code, String msg) {
                // Code -5 shows the server's message as a toast; every other code falls through to
                // the base class handling.
                switch (code) {
                    case RestStatusCode.NOT_SUCCESSFULLY:
                        showToast(msg);
                        break;
                    default:
                        super.handleError(code, msg);
                }
            }

            @Override
            public int eventType() {
                return 10;
            }
        });
    }

    private Passwords getPasswords() {
        return new Passwords();
    }

    /**
     * Holds String copies of the three field texts, taken when the object is constructed.
     */
    private class Passwords {
        private String currentPwd;
        private String newPwd;
        private String confirmPwd;

        private Passwords() {
            this.currentPwd = ChangePasswordFragment.this.currentPwd.getText().toString();
            this.newPwd = ChangePasswordFragment.this.newPwd.getText().toString();
            this.confirmPwd = ChangePasswordFragment.this.confirmPwd.getText().toString();
        }

        private String getCurrentPwd() {
            return currentPwd;
        }

        private String getNewPwd() {
            return newPwd;
        }

        private String getConfirmPwd() {
            return confirmPwd;
        }
    }
}
