/*
 * Collects an email, password, first name and last name, checks them on the device, and sends a
 * registration request through the request mechanism of the base fragment. findViews fills the
 * four input views and the button, and initViews then attaches a validator to each field and a
 * click handler, so the validators are in place before any click can run validateInput. A click
 * submits only when every field passes. The request callback reads the server's result code and
 * either moves on to the deals screen or shows a toast naming the first field that was rejected.
 */
package com.ls.dailysteals.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ls.dailysteals.R;
import com.ls.dailysteals.core.rest.RestStatusCode;
import com.ls.dailysteals.core.rest.resource.login.LoginStatusCode;
import com.ls.dailysteals.ui.activity.HomeActivity;
import com.ls.dailysteals.ui.menu.DrawerMenu;
import com.ls.dailysteals.ui.view.InputValidationView;
import com.ls.dailysteals.util.InputValidationPatterns;
import com.ls.dailysteals.util.Utils;
import com.ls.dailysteals.util.ga.GAUtils;

public class SignUpFragment extends RestfulFragment implements DrawerMenu.MenuItemProvider {

    private InputValidationView email;
    private InputValidationView password;
    private InputValidationView firstName;
    private InputValidationView lastName;
    private Button btnCreate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sign_up, container, false);
    }

    @Override
    protected void findViews(View view) {
        email = (InputValidationView) view.findViewById(R.id.email);
        password = (InputValidationView) view.findViewById(R.id.password);
        firstName = (InputValidationView) view.findViewById(R.id.firstName);
        lastName = (InputValidationView) view.findViewById(R.id.lastName);
        btnCreate = (Button) view.findViewById(R.id.create);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // Must run before the click listener can fire, because validateInput asks each view's
        // validator and the error message comes from it.
        initValidators();
        Utils.applyItalicHint(email.getInput(), 
                password.getInput(), 
                firstName.getInput(), 
                lastName.getInput());

        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                if (validateInput()) {
                    createAccount();
                }
            }
        });

    }

    private void initValidators() {
        email.setValidator(new InputValidationView.Validator() {
            @Override
            public boolean validate(CharSequence text) {
                // Matches the email field's current input text rather than the text argument that
                // the other validators use.
                return InputValidationPatterns.NEW_CREDIT_CARD_EMAIL.matcher(email.getInput().getText()).matches();
            }

            @Override
            public String getErrorMessage() {
                return getString(R.string.please_write_your_email);
            }
        });

        password.setValidator(new InputValidationView.Validator() {
            @Override
            public boolean validate(CharSequence text) {
                return InputValidationPatterns.NEW_CREDIT_CARD_PASSWORD.matcher(text).matches();
            }

            @Override
            public String getErrorMessage() {
                return getString(R.string.please_enter_a_password);
            }
        });

        firstName.setValidator(new InputValidationView.Validator() {
            @Override
            public boolean validate(CharSequence text) {
                // Names that contain only whitespace fail, since for example "   " has a trimmed
                // length of 0.
                return TextUtils.getTrimmedLength(text) != 0;
            }

            @Override
            public String getErrorMessage() {
                return getString(R.string.enter_first_name_please);
            }
        });

        lastName.setValidator(new InputValidationView.Validator() {
            @Override
            public boolean validate(CharSequence text) {
                return TextUtils.getTrimmedLength(text) != 0;
            }

            @Override
            public String getErrorMessage() {
                return getString(R.string.enter_last_name_please);
            }
        });
    }

    private boolean validateInput() {
        // All four isValid(true) calls are made up front, so every field is checked even when an
        // earlier one fails. Focus then goes to the first invalid field in form order.
        boolean isEmailValid = email.isValid(true), 
                isPasswordValid = password.isValid(true), 
                isFirstNameValid = firstName.isValid(true), 
                isLastNameValid = lastName.isValid(true);

        if (!isEmailValid) {
            email.requestFocusToField();
            return false;
        } else if (!isPasswordValid) {
            password.requestFocusToField();
            return false;
        } else if (!isFirstNameValid) {
            firstName.requestFocusToField();
            return false;
        } else if (!isLastNameValid) {
            lastName.requestFocusToField();
            return false;
        }
        
        return true;
    }

    private String getValue(InputValidationView edit) {
        return edit.getText().toString();
    }

    @Override
    protected int getTitle() {
        return R.string.create_account;
    }

    private void createAccount() {
        fireRequest(new RestfulRequest() {

            @Override
            public long doRequest() {
                // Returns the id of the queued request. The server's answer arrives later in
                // handleSuccess or handleError.
                return serviceHelper.register(
                        getValue(email), 
                        getValue(password), 
                        getValue(firstName), 
                        getValue(lastName));
            }

            @Override
            protected void handleSuccess(int resultCode, String message) {
                // The result code is tested flag by flag with LoginStatusCode.hasValue, and
                // isSuccess requires that none of the four WRONG_* flags is present.
                if (isSuccess(resultCode)) {
                    GAUtils.pushAppFlowEvent("SignUp");
                    // Inside HomeActivity the main fragment is swapped to the deals tabs. Under
                    // any other host the activity returns RESULT_OK to its caller and closes.
                    if (getActivity() instanceof HomeActivity) {
                        getBaseActivity().setMainFragment(StealsHeistFragment.class, null, false);
                    } else {
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }
                } else if (LoginStatusCode.hasValue(resultCode, LoginStatusCode.WRONG_EMAIL)) {
                        if (LoginStatusCode.hasValue(resultCode, LoginStatusCode.EMAIL_EXISTS)) {
                            showToast(getString(R.string.email_exists));
                        }
                        else {
                            showToast(getString(R.string.please_enter_email));
                        }
                } else if (LoginStatusCode.hasValue(resultCode, LoginStatusCode.WRONG_PASSWORD)) {
                    showToast(getString(R.string.please_enter_a_password));
                } else if (LoginStatusCode.hasValue(resultCode, LoginStatusCode.WRONG_FIRST_NAME)) {
                    showToast(getString(R.string.please_enter_first_name));
                } else if (LoginStatusCode.hasValue(resultCode, LoginStatusCode.WRONG_LAST_NAME)) {
                    showToast(getString(R.string.please_enter_last_name));
                }
            }

            // A code that carries only other flags, or no flags at all, counts as a successful
            // registration.
            private boolean isSuccess(int resultCode) {
                return !LoginStatusCode.hasValue(resultCode, LoginStatusCode.WRONG_EMAIL)
                        && !LoginStatusCode.hasValue(resultCode, LoginStatusCode.WRONG_PASSWORD)
                        && !LoginStatusCode.hasValue(resultCode, LoginStatusCode.WRONG_FIRST_NAME)
                        && !LoginStatusCode.hasValue(resultCode, LoginStatusCode.WRONG_LAST_NAME);
            }

            @Override
            protected void handleError(int resultCode, String message) {
                // Only NOT_SUCCESSFULLY shows the server's own message. Every other code goes to
                // the base class's error handling.
                switch (resultCode) {
                    case RestStatusCode.NOT_SUCCESSFULLY:
                        showToast(message);
                        break;

                    default:
                        super.handleError(resultCode, message);
                }
            }
            
            @Override
            public int eventType() {
                return 14;
            }
            
            @Override
            protected String getLabel() {
                // Supplies the localized "registration" string as this request's label.
                return getString(R.string.registration);
            }
        });
    }

    @Override
    public int getMenuId() {
        // Reuses the create_account string id, the same value getTitle returns, as this screen's
        // drawer menu id.
        return R.string.create_account;
    }
}
