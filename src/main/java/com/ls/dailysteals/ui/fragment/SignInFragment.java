/*
 * Drives the sign-in screen: the email and password form is validated and sent through
 * serviceHelper.login, while the Facebook and Twitter buttons record accountType and a received
 * token is sent as a SignInWithSocialRequest. When a social login answers EMAIL_NEEDED,
 * DialogFactory shows a sign-up dialog, and its email and password come back through
 * onButtonClicked to be sent with tokenAccess as a SocialSignUpRequest. Form sign-in, social
 * sign-in and a RESULT_OK from SignUpActivity all lead to onSuccessSignIn. It sets the shared
 * ValidateAuthData.signedIn flag and then either refreshes held data or opens StealsHeistFragment.
 * DialogFactory picks its dialog from its argument Bundle, so each instance needs the arguments
 * that createDialog builds.
 */
package com.ls.dailysteals.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ls.dailysteals.R;
import com.ls.dailysteals.core.manager.wizard.checkout.ValidateAuthData;
import com.ls.dailysteals.core.rest.RestStatusCode;
import com.ls.dailysteals.core.rest.resource.login.LoginStatusCode;
import com.ls.dailysteals.core.rest.resource.profile.AccountProfile;
import com.ls.dailysteals.core.user.Account;
import com.ls.dailysteals.core.user.AccountType;
import com.ls.dailysteals.ui.activity.RestorePasswordActivity;
import com.ls.dailysteals.ui.activity.SignUpActivity;
import com.ls.dailysteals.ui.menu.DrawerMenu;
import com.ls.dailysteals.ui.menu.MenuFilter;
import com.ls.dailysteals.ui.view.InputValidationView;
import com.ls.dailysteals.util.Utils;
import com.ls.dailysteals.util.ga.GAUtils;

import org.scribe.model.Token;

/**
 * Serves as the single click listener for every button wired in initViews and as the drawer menu
 * item provider. accountType, oAuthService, tokenAccess, serviceHelper and fireRequest are not
 * declared here and are inherited.
 */
public class SignInFragment extends ConnectionFragment implements View.OnClickListener, DrawerMenu.MenuItemProvider {


    /**
     * Marks the SignUpActivity launch so onActivityResult can tell that result apart; results with
     * other request codes are passed only to super.
     */
    private static final int REQUEST_CODE = 1111;
    private InputValidationView tvPassword;
    private InputValidationView tvUserEmail;

    /**
     * Builds one of three dialogs, chosen by the "dialog.type" argument, and reports input through
     * dialogCallbacks as a Bundle plus a flag. Reading the type from the arguments rather than
     * from fields lets the framework rebuild the same dialog when the fragment is recreated, since
     * arguments are saved with it.
     */
    public static class DialogFactory extends BaseDialogFragment {

        /**
         * Bundle keys shared by the dialog listeners and the host's onButtonClicked. If one side
         * changes a key and the other does not, the host's getString returns null.
         */
        private static final String EMAIL_STR = "email.str";
        private static final String PASSWORD_STR = "password.str";
        public static final String FIRST_NAME = "first.name";
        public static final String LAST_NAME = "last.name";

        /**
         * Values stored under "dialog.type". They only need to differ from one another; any other
         * value makes onCreateDialog throw.
         */
        private static final int ACCOUNTS_DIALOG = 1124;
        private static final int NO_DS_ACCOUNTS_DIALOG = 1125;

        private static final int SIGN_UP_DIALOG = 1126;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // A Bundle with no "dialog.type" entry reads as 0, which matches no case and falls
            // through to the exception below.
            final int dialogType = getArguments().getInt("dialog.type");
            Dialog dialog;
            switch (dialogType) {
                case ACCOUNTS_DIALOG:
                    // Only this dialog type reads "account.type". The entry must hold an
                    // AccountType name written by the two-argument createDialog, because valueOf
                    // throws on a null or unknown name.
                    final AccountType accountType = AccountType.valueOf(getArguments().getString("account.type"));
                    dialog = createAccountsDialog(accountType);
                    break;
                case NO_DS_ACCOUNTS_DIALOG:
                    dialog = createNoDsAccountsDialog();
                    break;
                case SIGN_UP_DIALOG:
                    dialog = createSignUpDialog();
                    break;
                default:
                    throw new IllegalArgumentException("Wrong dialog type!");
            }
            return dialog;
        }

        private Dialog createAccountsDialog(AccountType type) {
            // Builds the account list in code rather than from a layout. Tapping a row goes to
            // OnOptionItemClickListener, which reports the chosen account and dismisses the
            // dialog.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
            Account[] accounts = generateAccount(type, 10);
            ListView optionListView = new ListView(getActivity());
            optionListView.setLayoutParams(layoutParams);
            optionListView.setBackgroundColor(getResources().getColor(android.R.color.white));
            optionListView.setAdapter(new DialogAccountsAdapter(getActivity(), accounts));
            optionListView.setOnItemClickListener(new OnOptionItemClickListener());
            int icon;
            // The title icon follows the account type; a type outside the three listed throws
            // before any dialog is built.
            switch (type) {
                case Twitter:
                    icon = R.drawable.ic_tt;
                    break;
                case Facebook:
                    icon = R.drawable.ic_fb;
                    break;
                case DailySteals:
                    icon = R.drawable.ic_ds;
                    break;
                default:
                    throw new IllegalArgumentException("Wrong AccountType");
            }
            return new AlertDialog.Builder(getActivity()).
                    setTitle(getString(R.string.select_account)).setIcon(icon).
                    setView(optionListView).setCancelable(false).create();
        }

        private Dialog createNoDsAccountsDialog() {
            TextView msg = new TextView(getActivity());
            // Wrapping the text in <b> and passing it through Html.fromHtml renders it bold.
            // setPadding below takes pixels, so the top gap is 16 px on every screen density,
            // while setTextSize(18) is in scaled sp.
            String text = "<b>" + getString(R.string.no_accounts) + "</b>";
            msg.setText(Html.fromHtml(text));
            msg.setPadding(0, 16, 0, 0);
            msg.setGravity(Gravity.CENTER);
            msg.setTextSize(18);
            int icon;
            // When Utils.hasICS() is true the app's own warning drawable is used; otherwise the
            // platform's status-bar warning icon is used.
            if (Utils.hasICS()) {
                icon = R.drawable.alerts_and_states_warning;
            } else {
                icon = android.R.drawable.stat_sys_warning;
            }
            // The OK button has a null listener, so pressing it only closes the dialog and sends
            // nothing to the host.
            return new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.warning))
                    .setView(msg)
                    .setIcon(icon)
                    .setPositiveButton(getString(R.string.ok), null)
                    .create();
        }

        private Dialog createSignUpDialog() {
            View view = getActivity().getLayoutInflater().inflate(R.layout.item_sign_up_dialog, null);
            InputValidationView email = (InputValidationView) view.findViewById(R.id.email);
            InputValidationView password = (InputValidationView) view.findViewById(R.id.password);
            // The OK button is part of the inflated layout, not an AlertDialog button, so it does
            // not close the dialog by itself. The dialog closes only when the listener passes
            // validation and calls dismiss, which keeps it open with errors shown on bad input.
            view.findViewById(R.id.btnOk).setOnClickListener(new OnSignUpPositiveClickListener(email, password));
            Utils.applyItalicHint(email.getInput(), password.getInput());
            return new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.sign_up))
                    .setView(view)
                    .create();
        }

        private Account[] generateAccount(AccountType type, int count) {
            String email = "email@email.email";
            String password = "password";
            Account[] accounts = new Account[count];
            Account account;
            AccountProfile accountProfile;
            switch (type) {
                case Twitter:
                    for (int i = 0; i < count; i++) {
                        account = new Account(email, password, AccountType.DailySteals);
                        accountProfile = new AccountProfile();
                        accountProfile.setFirstName("First Name" + (i + 1));
                        accountProfile.setLastName("Last Name" + (i + 1));
                        account.setProfile(accountProfile);
                        accounts[i] = account;
                    }
                    break;
                case Facebook:
                    for (int i = 0; i < count; i++) {
                        account = new Account(email, password, AccountType.DailySteals);
                        accountProfile = new AccountProfile();
                        accountProfile.setFirstName("First Name" + (i + 1));
                        accountProfile.setLastName("Last Name" + (i + 1));
                        account.setProfile(accountProfile);
                        accounts[i] = account;
                    }
                    break;
                case DailySteals:
                    for (int i = 0; i < count; i++) {
                        account = new Account(email, password, AccountType.DailySteals);
                        accountProfile = new AccountProfile();
                        accountProfile.setFirstName("First Name" + (i + 1));
                        accountProfile.setLastName("Last Name" + (i + 1));
                        account.setProfile(accountProfile);
                        accounts[i] = account;
                    }
                    break;
                default:
                    throw new IllegalArgumentException("Wrong AccountType");
            }
            return accounts;
        }

        /**
         * Shows one row per Account. The item id is simply the position, and getItem returns the
         * typed Account so the click listener can cast it back.
         */
        private class DialogAccountsAdapter extends BaseAdapter {

            private Account[] accounts;
            private LayoutInflater inflater;

            public DialogAccountsAdapter(Context context, Account[] accounts) {
                this.accounts = accounts;
                inflater = LayoutInflater.from(context);
            }

            @Override
            public int getCount() {
                return accounts.length;
            }

            @Override
            public Account getItem(int position) {
                return accounts[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int i, View convertView, ViewGroup viewGroup) {
                // Each Account must carry a profile, because its first and last names are read
                // without a null check. For example, first name Ann and last name Lee display as
                // "Ann Lee".
                final AccountProfile profile = getItem(i).getProfile();
                // A recycled row is reused and only its text is overwritten, so every row must
                // come from the same item layout.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_spinner_view, null);
                }
                TextView text = (TextView) convertView.findViewById(R.id.textSpinner);
                text.setText(profile.getFirstName() + " " + profile.getLastName());
                return convertView;
            }

        }

        private class OnOptionItemClickListener implements AdapterView.OnItemClickListener {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast holds because the ListView's adapter is the DialogAccountsAdapter set
                // in createAccountsDialog, whose getItem returns Account.
                Account account = (Account) parent.getAdapter().getItem(position);
                Bundle bundle = new Bundle();
                bundle.putString(FIRST_NAME, account.getProfile().getFirstName());
                bundle.putString(LAST_NAME, account.getProfile().getLastName());
                bundle.putString(EMAIL_STR, account.getEmail());
                // The host receives the chosen profile's names and email under this flag. It must
                // stay distinct from POSITIVE_FLAG, which onButtonClicked treats as a social
                // sign-up submit.
                dialogCallbacks.notifySetButtonClicked(bundle, LIST_FLAG);
                dismiss();
            }
        }

        private class OnSignUpPositiveClickListener implements View.OnClickListener {
            InputValidationView email;
            InputValidationView password;

            /**
             * Installs the validators in the constructor, so they are in place before the first
             * click reaches validateInput.
             */
            private OnSignUpPositiveClickListener(InputValidationView email, InputValidationView password) {
                this.email = email;
                this.password = password;
                initValidators();
            }

            private void initValidators() {
                email.setValidator(new InputValidationView.Validator() {

                    @Override
                    public boolean validate(CharSequence text) {
                        // Ignores the text argument and checks the field's input view through
                        // Utils.validateEmail.
                        return Utils.validateEmail(email.getInput());
                    }

                    @Override
                    public String getErrorMessage() {
                        return getString(R.string.please_write_your_email);
                    }
                });
                password.setValidator(new InputValidationView.Validator() {

                    @Override
                    public boolean validate(CharSequence text) {
                        // TextUtils.isEmpty counts both null and "" as empty, so a password of
                        // only spaces still passes.
                        return !TextUtils.isEmpty(text);
                    }

                    @Override
                    public String getErrorMessage() {
                        return getString(R.string.please_enter_a_password);
                    }
                });
            }

            private boolean validateInput() {
                boolean valid = false;
                // Both checks run before branching, so isValid(true) runs on the password even
                // when the email fails. Focus then goes to the first bad field, email before
                // password.
                boolean isEmailValid = email.isValid(true);
                boolean isPasswordValid = password.isValid(true);
                if (!isEmailValid) {
                    email.requestFocusToField();
                } else if (!isPasswordValid) {
                    password.requestFocusToField();
                } else {
                    valid = true;
                }
                return valid;
            }

            @Override
            public void onClick(View v) {
                // On invalid input nothing is sent and the dialog stays open for correction.
                if (validateInput()) {
                    String emailStr = email.getText().toString();
                    String passwordStr = password.getText().toString();
                    Bundle bundle = new Bundle();
                    bundle.putString(EMAIL_STR, emailStr);
                    bundle.putString(PASSWORD_STR, passwordStr);
                    // POSITIVE_FLAG is the flag onButtonClicked matches. The email and password
                    // sent here go out with the held access token as a SocialSignUpRequest.
                    dialogCallbacks.notifySetButtonClicked(bundle, POSITIVE_FLAG);
                    dismiss();
                }
            }
        }
    }

    @Override
    protected View getRootContentView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_sign_in;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only the SignUpActivity launch from createAccount uses this request code.
            // startActivityForResult is called on the fragment, so the result is delivered here.
            case REQUEST_CODE:
                switch (resultCode) {
                    // Only RESULT_OK from SignUpActivity (the new account is signed in) counts as
                    // a sign-in. A cancelled or other result leaves the sign-in screen as it is.
                    case FragmentActivity.RESULT_OK:
                        onSuccessSignIn();
                        break;
                }
                break;
        }
    }

    @Override
    protected void findViews(View view) {
        // The email field is looked up by R.id.user, not R.id.email; both fields must be set
        // before initViews uses them.
        tvPassword = (InputValidationView) view.findViewById(R.id.password);
        tvUserEmail = (InputValidationView) view.findViewById(R.id.user);
    }

    @Override
    protected void fillData() {

    }

    @Override
    protected void restoreData() {

    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // All six ids send their clicks to this fragment's onClick, which dispatches on the view
        // id.
        setOnClickListener(view, R.id.sign_in);
        setOnClickListener(view, R.id.forgot_pass);
        setOnClickListener(view, R.id.create_account);
        setOnClickListener(view, R.id.facebook);
        setOnClickListener(view, R.id.twitter);
        setOnClickListener(view, R.id.select_account);
        Utils.applyItalicHint(tvPassword.getInput(), tvUserEmail.getInput());
        // Needs tvUserEmail and tvPassword already set by findViews; run without them, both this
        // line and the hint line above would throw a NullPointerException.
        initValidators();
    }

    private void initValidators() {
        tvUserEmail.setValidator(new InputValidationView.Validator() {

            @Override
            public boolean validate(CharSequence text) {
                // Same email rule as the sign-up dialog, but with the login screen's own error
                // message.
                return Utils.validateEmail(tvUserEmail.getInput());
            }

            @Override
            public String getErrorMessage() {
                return getString(R.string.login_txt_enter_email);
            }
        });
        tvPassword.setValidator(new InputValidationView.Validator() {

            @Override
            public boolean validate(CharSequence text) {
                return !TextUtils.isEmpty(text);
            }

            @Override
            public String getErrorMessage() {
                return getString(R.string.please_enter_a_password);
            }
        });
    }

    private boolean validateFields() {
        boolean valid = false;
        // Both fields are validated before branching, so the password is checked even when the
        // email is bad. Focus lands on the first invalid field.
        boolean isUserEmailValid = tvUserEmail.isValid(true);
        boolean isPasswordValid = tvPassword.isValid(true);
        if (!isUserEmailValid) {
            tvUserEmail.requestFocusToField();
        } else if (!isPasswordValid) {
            tvPassword.requestFocusToField();
        } else {
            valid = true;
        }
        return valid;
    }

    @Override
    public void onClick(View view) {
        // Cleared at the start of every click, including clicks that only open another screen,
        // before the switch runs.
        oAuthService = null;
        int action = view.getId();
        switch (action) {
            case R.id.sign_in:
                // Set before validation, so the type stays DailySteals even when the form is
                // rejected. SignInWithSocialRequest throws if it runs with this type.
                accountType = AccountType.DailySteals;
                if (validateFields()) {
                    Utils.hideKeyboard(getBaseActivity());
                    signIn();
                }
                break;
            case R.id.forgot_pass:
                forgotPassword();
                break;
            case R.id.create_account:
                createAccount();
                break;
            case R.id.facebook:
                // accountType must be set before the social login starts, because
                // SignInWithSocialRequest reads it in doRequest and again in handleSuccess. When
                // selectAccount returns false, no picker was shown and the direct login runs.
                accountType = AccountType.Facebook;
                if (!selectAccount(accountType)) {
                    signInWithFacebook();
                }
                break;
            case R.id.twitter:
                accountType = AccountType.Twitter;
                if (!selectAccount(accountType)) {
                    signInWithTwitter();
                }
                break;
            case R.id.select_account:
                // Leaves accountType unchanged and shows a warning when there is no stored account
                // to pick.
                if (!selectAccount(AccountType.DailySteals)) {
                    showNoAccountsWarning();
                }
                break;
        }
    }

    private void onSuccessSignIn() {
        // The flag is static, so every reader of ValidateAuthData sees the signed-in state at
        // once.
        ValidateAuthData.signedIn = true;
        // When data is held, it is refreshed and the user stays on the current screen; otherwise
        // the main fragment is replaced with StealsHeistFragment.
        if (hasData()) {
            getData().notifyDataChanged();
        } else {
            getBaseActivity().setMainFragment(StealsHeistFragment.class, null, false);
        }
    }

    private void signIn() {
        fireRequest(new RestfulRequest() {
            @Override
            public long doRequest() {
                // Both values were checked by validateFields in onClick before signIn was called.
                return serviceHelper.login(tvUserEmail.getText().toString(), tvPassword.getText().toString());
            }

            @Override
            protected void handleSuccess(int code, String msg) {
                switch (code) {
                    // Either code counts as a successful login. WRONG_PASSWORD gets a fixed toast,
                    // and any other code goes to the superclass's handling.
                    case LoginStatusCode.SUCCESS:
                    case RestStatusCode.SC_OK:
                        onSuccessSignIn();
                        break;
                    case LoginStatusCode.WRONG_PASSWORD:
                        showToast(getString(R.string.wrong_email_password));
                        break;
                    default:
                        super.handleSuccess(code, msg);
                        break;
                }
            }

            @Override
            protected void handleError(int code, String msg) {
                switch (code) {
                    // NOT_SUCCESSFULLY shows a fixed message; other error codes are handled by the
                    // superclass.
                    case RestStatusCode.NOT_SUCCESSFULLY:
                        showToast(getString(R.string.operation_could_not_be_completed));
                        break;
                    default:
                        super.handleError(code, msg);
                }
            }

            @Override
            protected String getLabel() {
                return getString(R.string.connecting_to_ds_server);
            }

            @Override
            public int eventType() {
                return 14;
            }
        });
    }

    private class SignInWithSocialRequest extends RestfulRequest {

        /**
         * Token received in onAccessGranted and passed to the Twitter or Facebook login call in
         * doRequest.
         */
        private Token token;

        SignInWithSocialRequest(Token token) {
            this.token = token;
        }

        @Override
        public long doRequest() {
            long result = -1;
            // accountType is read when the request runs, not when it was built. Only Twitter and
            // Facebook have a login call here; any other type throws.
            switch (accountType) {
                case Twitter:
                    result = serviceHelper.loginWithTwitter(token);
                    break;
                case Facebook:
                    result = serviceHelper.loginWithFacebook(token);
                    break;
                default:
                    throw new IllegalArgumentException();
            }
            return result;
        }

        @Override
        protected void handleSuccess(int code, String msg) {
            switch (code) {
                // The server's message is shown, and the sign-up dialog opens to collect the email
                // and password the social account lacks.
                case LoginStatusCode.EMAIL_NEEDED:
                    showToast(msg);
                    showSignUp();
                    break;
                case LoginStatusCode.WRONG_PASSWORD:
                    showToast(msg);
                    break;
                // Any code other than the two above counts as success. The superclass handling
                // runs first, then the analytics event is pushed, then onSuccessSignIn runs.
                default:
                    super.handleSuccess(code, msg);
                    pushSignInEvent();
                    onSuccessSignIn();
                    break;
            }
        }

        private void pushSignInEvent() {
            // Reads accountType again when the response is handled, so it must still be Twitter or
            // Facebook at that point; otherwise this throws before onSuccessSignIn is reached.
            switch (accountType) {
                case Twitter:
                    GAUtils.pushAppFlowEvent("TwitterLogin");
                    break;
                case Facebook:
                    GAUtils.pushAppFlowEvent("FacebookLogin");
                    break;
                default:
                    throw new IllegalArgumentException();
            }
        }

        @Override
        protected void handleError(int code, String msg) {
            switch (code) {
                // Shows the server's own message, unlike the form sign-in, which shows a fixed
                // string for the same code.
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
    }

    private class SocialSignUpRequest extends SignInWithSocialRequest {

        /**
         * The email and password entered in the sign-up dialog and passed in by onButtonClicked.
         */
        String email;
        String password;

        SocialSignUpRequest(Token token, String email, String password) {
            super(token);
            this.email = email;
            this.password = password;
        }

        @Override
        public long doRequest() {
            long result = -1;
            // Calls the three-argument login overloads, which send the email and password along
            // with the access token.
            switch (accountType) {
                case Twitter:
                    result = serviceHelper.loginWithTwitter(tokenAccess, email, password);
                    break;
                case Facebook:
                    result = serviceHelper.loginWithFacebook(tokenAccess, email, password);
                    break;
                default:
                    throw new IllegalArgumentException();
            }
            return result;
        }

        @Override
        protected void handleSuccess(int code, String msg) {
            switch (code) {
                case LoginStatusCode.WRONG_PASSWORD:
                    showToast(msg);
                    break;
                default:
                    // The social sign-in's handling opens sign-up again on code 1 and otherwise
                    // signs in.
                    super.handleSuccess(code, msg);
                    break;
            }
        }
    }

    /**
     * First social attempt, using only the token.
     */
    private void signInWithSocial(Token token) {
        fireRequest(new SignInWithSocialRequest(token));
    }

    /**
     * Retry after the sign-up dialog, adding the email and password the server asked for.
     */
    private void signInWithSocial(Token token, String email, String password) {
        fireRequest(new SocialSignUpRequest(token, email, password));
    }

    private void forgotPassword() {
        getActivity().startActivity(new Intent(getActivity(), RestorePasswordActivity.class));
    }

    private void createAccount() {
        startActivityForResult(new Intent(getActivity(), SignUpActivity.class), REQUEST_CODE);
    }

    private boolean hasAccounts(AccountType accountType) {
        return false;
    }

    private void setOnClickListener(View view, int id) {
        view.findViewById(id).setOnClickListener(this);
    }

    @Override
    public int getMenuId() {
        return R.string.sign_in;
    }

    // Dialogs

    private boolean selectAccount(AccountType accountType) {
        // Returns whether stored accounts exist for the type. When they do, the picker is shown,
        // and a true result tells the caller not to start the direct login.
        boolean hasAccounts = hasAccounts(accountType);
        if (hasAccounts) {
            DialogFragment dialog = createDialog(DialogFactory.ACCOUNTS_DIALOG, accountType);
            // The tag includes the account type, so pickers for different types get different tags
            // in the child fragment manager.
            dialog.show(getChildFragmentManager(), "select_dialog_" + accountType);
        }
        return hasAccounts;
    }

    private void showNoAccountsWarning() {
        // Shown through the child fragment manager under a fixed tag, as the sign-up dialog is.
        DialogFragment dialog = createDialog(DialogFactory.NO_DS_ACCOUNTS_DIALOG);
        dialog.show(getChildFragmentManager(), "dialog_warning");
    }

    private void showSignUp() {
        DialogFragment dialog = createDialog(DialogFactory.SIGN_UP_DIALOG);
        dialog.show(getChildFragmentManager(), "dialog_sign_up");
    }

    /**
     * Use this overload for ACCOUNTS_DIALOG, which needs "account.type"; name() writes the same
     * string that valueOf parses back in onCreateDialog.
     */
    private DialogFragment createDialog(int dialogType, AccountType accountType) {
        DialogFactory dialog = new DialogFactory();
        Bundle args = new Bundle();
        args.putInt("dialog.type", dialogType);
        args.putString("account.type", accountType.name());
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Sets only "dialog.type", so it suits the no-accounts and sign-up dialogs; an ACCOUNTS_DIALOG
     * built here would fail in valueOf.
     */
    private DialogFactory createDialog(int dialogType) {
        DialogFactory dialog = new DialogFactory();
        Bundle args = new Bundle();
        args.putInt("dialog.type", dialogType);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected MenuFilter getMenuFilter() {
        MenuFilter filter = new MenuFilter();
        // Removes the shopping cart menu from this screen.
        filter.addTarget(R.menu.shopping_cart, MenuFilter.REMOVE);
        return filter;
    }

    @Override
    public void onAccessGranted(Token token) {
        // A granted token starts the first social login attempt, which reads the accountType
        // chosen by the last Facebook or Twitter click.
        signInWithSocial(token);
    }

    @Override
    public void onButtonClicked(Bundle bundle, int flag) {
        // Only POSITIVE_FLAG from the sign-up dialog is handled here; any other flag is ignored.
        switch (flag) {
            case BaseDialogFragment.POSITIVE_FLAG:
                String email = bundle.getString(DialogFactory.EMAIL_STR);
                String password = bundle.getString(DialogFactory.PASSWORD_STR);
                // Uses the inherited tokenAccess rather than a token from the Bundle, so it must
                // still hold the token from the earlier social attempt.
                signInWithSocial(tokenAccess, email, password);
                break;
        }
    }
}
