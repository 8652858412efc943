/*
 * Lets the signed-in user edit their email, first name and last name. Each onResume fetches the
 * account profile and refills the fields from it. Update validates the input, and if the email
 * differs from the one last loaded, it asks for confirmation and marks a sign-out before sending
 * the update. After a successful update with sign-out, it deactivates the user, navigates up to
 * HomeActivity and deletes the stored accounts; otherwise it fetches the profile again. Birthday
 * and gender are picked through DialogFactory and GenderAdapter and survive recreation through
 * saved state, but the update call passes null for its last two arguments.
 */
package com.ls.dailysteals.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.TextView;

import com.ls.dailysteals.R;
import com.ls.dailysteals.core.rest.RestStatusCode;
import com.ls.dailysteals.core.rest.resource.profile.AccountProfile;
import com.ls.dailysteals.core.user.Account;
import com.ls.dailysteals.core.user.UserManager;
import com.ls.dailysteals.ui.activity.HomeActivity;
import com.ls.dailysteals.ui.menu.MenuFilter;
import com.ls.dailysteals.ui.view.InputValidationView;
import com.ls.dailysteals.ui.view.spinner.HintBaseSpinner;
import com.ls.dailysteals.util.DoubleClickFilter;
import com.ls.dailysteals.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ChangeAccountDetailsFragment extends RestfulFragment {
    private InputValidationView email;
    private InputValidationView firstName;
    private InputValidationView lastName;
    private HintBaseSpinner gender;
    private TextView birthday;
    /**
     * Filled by initView from the fetched profile. The update click compares the current email
     * text against it to decide whether to ask for confirmation.
     */
    private String originalEmail;
    /**
     * Set by the click handler just before updateDetails and read in that request's success
     * handler.
     */
    private boolean isSignOut = false;
    /**
     * Milliseconds, written only from saved state. It stays 0 on a fresh start, which makes the
     * date dialog open at its default date.
     */
    private long birthdayTime;

    private static final String BIRTHDAY_TIME = "birthday.time";
    private static final String BIRTHDAY_TEXT = "birthday.text";
    private static final String GENDER_POSITION = "gender.position";

    /**
     * Captured when the fragment is constructed. hasChanges reads the profile through it, while
     * initView fetches the account again from UserManager.
     */
    private Account account = UserManager.getInstance().getAccount();

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(BIRTHDAY_TIME, birthdayTime);
        // The birthday is saved as its displayed text, for example "3/7/1990", not as a time
        // value.
        outState.putString(BIRTHDAY_TEXT, birthday.getText().toString());
        outState.putInt(GENDER_POSITION, gender.getSelectedItemPosition());
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // getLong returns 0 when the key is absent, so the dialog falls back to its default
            // date.
            birthdayTime = savedInstanceState.getLong(BIRTHDAY_TIME);
            birthday.setText(savedInstanceState.getString(BIRTHDAY_TEXT));
            gender.setSelection(savedInstanceState.getInt(GENDER_POSITION));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_account_details, container, false);
    }

    @Override
    protected void findViews(View view) {
        email = (InputValidationView) view.findViewById(R.id.email);
        firstName = (InputValidationView) view.findViewById(R.id.firstName);
        lastName = (InputValidationView) view.findViewById(R.id.lastName);
        gender = (HintBaseSpinner) view.findViewById(R.id.gender);
        birthday = (TextView) view.findViewById(R.id.date);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        initValidators();
        View btnUpdate = view.findViewById(R.id.update);
        btnUpdate.setOnTouchListener(new DoubleClickFilter());
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateInput()) {
                    String currText = email.getInput().getText().toString();
                    // The raw text is compared without trimming or case folding. If originalEmail
                    // is still null because no profile has loaded yet, any text counts as a change
                    // and triggers the dialog.
                    if (!currText.equals(originalEmail) ) {
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // The flag has to be set before updateDetails fires,
                                        // because the success handler reads it later.
                                        isSignOut = true;
                                        updateDetails();
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        };
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(getString(R.string.change_email_question)).setPositiveButton("Yes", dialogClickListener)
                                .setNegativeButton("No", dialogClickListener).show();
                    } else {
                        // Resetting the flag stops an earlier confirmed email change from signing
                        // the user out on a later update that leaves the email alone.
                        isSignOut = false;
                        updateDetails();
                    }
                }
            }
        });
        Utils.applyItalicHint(firstName.getInput(),lastName.getInput(),email.getInput());

        gender.setAdapter(new GenderAdapter(getActivity()));
        gender.setHint(getString(R.string.select_gender));

        birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String dateStr = birthday.getText().toString();
                // Falls back to birthdayTime when the text is empty or fails to parse.
                long time = birthdayTime;
                if (!TextUtils.isEmpty(dateStr)) {
                    // The dialog writes dates without zero padding, such as "3/7/1990". When
                    // parsing, SimpleDateFormat accepts a one-digit month for MM when a non-digit
                    // follows, so this text parses back to 7 March 1990.
                    String format = "MM/dd/yyyy";
                    SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
                    try {
                        // The result is midnight in the default time zone, the same zone the
                        // dialog's Calendar uses to split it back into day, month and year.
                        time = sdf.parse(dateStr).getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                showDateDialog(time);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The profile is fetched again on every resume, and initView then overwrites the three
        // text fields with the server values, including any unsaved edits.
        accountProfileRequest();
    }

    private void initValidators() {
        firstName.setValidator(new InputValidationView.Validator() {
            @Override
            public boolean validate(CharSequence text) {
                return TextUtils.getTrimmedLength(text)!=0;
            }

            @Override
            public String getErrorMessage() {
                return getString(R.string.enter_first_name_please);
            }
        });
        lastName.setValidator(new InputValidationView.Validator() {
            @Override
            public boolean validate(CharSequence text) {
                return TextUtils.getTrimmedLength(text)!=0;
            }

            @Override
            public String getErrorMessage() {
                return getString(R.string.enter_last_name_please);
            }
        });
        email.setValidator(new InputValidationView.Validator() {
            @Override
            public boolean validate(CharSequence text) {
                // The text argument is ignored; the check reads the email input view directly.
                return Utils.validateEmail(email.getInput());
            }

            @Override
            public String getErrorMessage() {
                return getString(R.string.please_write_your_email);
            }
        });
    }

    /**
     * Assumes UserManager holds an account with a non-null profile. The local account shadows the
     * field of the same name.
     */
    private void initView() {
        Account account = UserManager.getInstance().getAccount();
        AccountProfile profile = account.getProfile();
        email.setText(profile.getEmail());
        originalEmail=profile.getEmail();
        firstName.setText(profile.getFirstName());
        lastName.setText(profile.getLastName());
    }

    /**
     * Returns null while no adapter is set; otherwise it casts whatever adapter the spinner holds.
     */
    private GenderAdapter getGenderAdapter() {
        GenderAdapter result = null;
        if (gender.getAdapter() != null) {
            result = (GenderAdapter) gender.getAdapter();
        }
        return result;
    }

    private boolean validateInput() {
        boolean isValid = false;
        // With no changes, the warning dialog is shown and false is returned without validating
        // anything.
        if (!hasChanges()) {
            showNoChanges();
        } else {
            //valid text page
            boolean isEmailValid = email.isValid(true);
            boolean isFirstNameValid = firstName.isValid(true);
            boolean isLastNameValid = lastName.isValid(true);
            if(!isFirstNameValid){
                firstName.requestFocusToField();
            }else if(!isLastNameValid){
                lastName.requestFocusToField();
            }else if(!isEmailValid){
                email.requestFocusToField();
            }else{
                isValid =true;
            }
        }
        return isValid;
    }

    /**
     * Only the email and the two names are compared, so changing just the birthday or gender
     * reports no changes. Nulls are treated as "", so a null original and an empty input count as
     * equal.
     */
    private boolean hasChanges() {
        AccountProfile profile = account.getProfile();
        String origEmail = profile.getEmail();
        String origFirstName = profile.getFirstName();
        String origLastName = profile.getLastName();

        String inputEmail = getValue(email);
        String inputFirstName = getValue(firstName);
        String inputLastName = getValue(lastName);

        if (origEmail == null) {
            origEmail = "";
        }
        if (origFirstName == null) {
            origFirstName = "";
        }
        if (origLastName == null) {
            origLastName = "";
        }
        if (inputEmail == null) {
            inputEmail = "";
        }
        if (inputFirstName == null) {
            inputFirstName = "";
        }
        if (inputLastName == null) {
            inputLastName = "";
        }

        return !origEmail.equals(inputEmail) ||
                !origFirstName.equals(inputFirstName) ||
                !origLastName.equals(inputLastName);
    }

    private void accountProfileRequest() {
        fireRequest(new RestfulRequest() {
            @Override
            public long doRequest() {
                return serviceHelper.getAccountProfile();
            }

            @Override
            protected void handleSuccess(int code, String msg) {
                initView();
            }

            @Override
            public int eventType() {
                return 10;
            }

            @Override
            protected void handleError(int code, String msg) {
                super.handleError(code, msg);
                // The fields are filled on error too, using whatever profile the account already
                // holds.
                initView();
            }
        });
    }

    private void updateDetails() {
        fireRequest(new RestfulRequest() {
            @Override
            public long doRequest() {
                return serviceHelper.updateAccountProfile(getValue(firstName),getValue(lastName),getValue(email),
                        null,null);
            }

            @Override
            protected void handleError(int code, String msg) {
                switch (code) {
                    // For NOT_SUCCESSFULLY the server message is shown as a toast; every other
                    // code goes to the default handling.
                    case RestStatusCode.NOT_SUCCESSFULLY:
                        showToast(msg);
                        break;

                    default:
                        super.handleError(code, msg);
                }
            }

            @Override
            protected void handleSuccess(int code, String msg) {
                switch (code) {
                    case RestStatusCode.SC_OK:
                        showToast(getString(R.string.updated));
                        if(isSignOut){
                            // Sign-out order: deactivate the user, go back to home showing the
                            // steals screen, and then delete the stored accounts.
                            UserManager.getInstance().activateUser(-1);
                            Intent upIntent = new Intent(getBaseActivity(), HomeActivity.class);
                            upIntent.putExtra("MAIN", StealsHeistFragment.class.getName());
                            NavUtils.navigateUpTo(getBaseActivity(), upIntent);
                            // A null selection deletes every row under Account.CONTENT_URI.
                            getBaseActivity().getContentResolver().delete(Account.CONTENT_URI, null, null);
                        } else {
                            // Fetching again refreshes the fields and originalEmail, so the next
                            // update compares against the saved values.
                            accountProfileRequest();
                        }
                        break;

                    default:
                        super.handleSuccess(code, msg);
                }
            }

            @Override
            public int eventType() {
                return 6;
            }

            @Override
            protected String getLabel() {
                return "Updating...";
            }
        });
    }

    @Override
    protected MenuFilter getMenuFilter() {
        MenuFilter result = new MenuFilter();
        result.addTarget(R.menu.settings, 0);
        return result;
    }



    private void showNoChanges() {
        // Both dialogs are shown under the same "dialog" tag in the child fragment manager.
        DialogFactory dialogFragment = createDialog(DialogFactory.NO_CHANGES_WARNING);
        dialogFragment.show(getChildFragmentManager(), "dialog");
    }

    private void showDateDialog(long time) {
        DialogFactory dialogFragment = createDialog(DialogFactory.DATE_DIALOG, time);
        dialogFragment.show(getChildFragmentManager(), "dialog");
    }

    /**
     * This overload adds TIME for the date dialog. The one-argument overload leaves TIME out, so
     * getLong(TIME) would return 0 there.
     */
    private DialogFactory createDialog(int dialogType, long time) {
        DialogFactory dialogFragment = new DialogFactory();
        Bundle bundle = new Bundle();
        bundle.putInt("type", dialogType);
        bundle.putLong(DialogFactory.TIME, time);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    private DialogFactory createDialog(int dialogType) {
        DialogFactory dialogFragment = new DialogFactory();
        Bundle bundle = new Bundle();
        bundle.putInt("type", dialogType);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    private String getValue(InputValidationView input) {
        // String.valueOf turns the view's text into a String, and the null checks in hasChanges
        // guard its result.
        return String.valueOf(input.getText());
    }

    @Override
    public void onButtonClicked(Bundle data, int requestCode) {
        switch (requestCode) {
            // Only the positive result is handled. The "date" key is the literal value of
            // DialogFactory.DATE, holding text in the form "3/7/1990".
            case BaseDialogFragment.POSITIVE_FLAG: {
                String date = data.getString("date");
                birthday.setText(date);
                break;
            }
        }
    }

    /**
     * Builds either the no-changes warning or the date picker, chosen by the "type" argument. It
     * keeps everything it needs in its arguments Bundle, so it can be rebuilt from that Bundle
     * alone.
     */
    public static class DialogFactory extends BaseDialogFragment {
        private static final String TIME = "time";
        private static final String DATE = "date";
        private static final int DATE_DIALOG = 1;
        private static final int NO_CHANGES_WARNING = 0;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Dialog result;
            Bundle bundle = getArguments();
            int type = bundle.getInt("type");
            switch (type) {
                case NO_CHANGES_WARNING:
                    result = createWarningDialog();
                    break;
                case DATE_DIALOG: {
                    long time = bundle.getLong(TIME);
                    result = createDateDialog(time);
                    break;
                }
                default:
                    // Any type other than the two constants throws instead of returning a dialog.
                    throw new IllegalArgumentException("Wrong dialog type!");
            }
            return result;
        }

        private Dialog createWarningDialog() {
            TextView msg = new TextView(getActivity());
            String text = "<b>" + getString(R.string.no_changes) + "</b>";
            msg.setText(Html.fromHtml(text));
            // setPadding takes raw pixels, while setTextSize(18) is in scaled pixels.
            msg.setPadding(0, 16, 0, 0);
            msg.setGravity(Gravity.CENTER);
            msg.setTextSize(18);
            int icon;
            // The app's own warning drawable is used when Utils.hasICS() is true; otherwise the
            // platform's stat_sys_warning icon is used.
            if (Utils.hasICS()) {
                icon = R.drawable.alerts_and_states_warning;
            } else {
                icon = android.R.drawable.stat_sys_warning;
            }
            return new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.warning))
                    .setView(msg)
                    .setIcon(icon)
                    .setPositiveButton(getString(R.string.ok), null)
                    .create();
        }

        private Dialog createDateDialog(long time) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.item_date_picker, null);
            final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datePicker);
            // With time 0 the picker opens at 1 January 1950, since Calendar months count from 0.
            int day = 1;
            int month = 0;
            int year = 1950;
            if (time != 0) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(time);
                day = calendar.get(Calendar.DATE);
                month = calendar.get(Calendar.MONTH);
                year = calendar.get(Calendar.YEAR);
            }
            datePicker.init(year, month, day, null);
            datePicker.setFocusable(true);
            datePicker.setFocusableInTouchMode(true);

            return new AlertDialog.Builder(getActivity())
                    .setTitle("Set Date")
                    .setView(view)
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Bundle bundle = new Bundle();
                            int day = datePicker.getDayOfMonth();
                            // DatePicker months count from 0, so picking 7 March 1990 gives
                            // getMonth() 2 and the text "3/7/1990", with no zero padding.
                            int month = datePicker.getMonth() + 1;
                            int year = datePicker.getYear();
                            String date = month + "/" + day + "/" + year;
                            bundle.putString(DATE, date);
                            // The result is sent with POSITIVE_FLAG, the code that onButtonClicked
                            // matches.
                            dialogCallbacks.notifySetButtonClicked(bundle, POSITIVE_FLAG);
                        }
                    })
                    .create();
        }

    }

    /**
     * Backs the gender spinner with exactly two entries, Male and Female, each shown by its enum
     * name.
     */
    private class GenderAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private AccountProfile.Gender[] genders;

        public GenderAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
            genders = new AccountProfile.Gender[2];
            genders[0] = AccountProfile.Gender.Male;
            genders[1] = AccountProfile.Gender.Female;
        }

        /**
         * Compares by identity and returns INVALID_POSITION when the gender is null or not in the
         * array.
         */
        int getPosition(AccountProfile.Gender gender) {
            int pos = AdapterView.INVALID_POSITION;
            for (int i = 0; i < genders.length; i++) {
                AccountProfile.Gender item = genders[i];
                if (item == gender) {
                    pos = i;
                }
            }
            return pos;
        }

        @Override
        public int getCount() {
            return genders.length;
        }

        @Override
        public AccountProfile.Gender getItem(int position) {
            return genders[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            final AccountProfile.Gender gender = getItem(position);
            if (convertView == null) {
                // A recycled convertView is reused, and a new row is inflated only when none is
                // passed in.
                convertView = inflater.inflate(R.layout.sherlock_spinner_item, null);
            }
            TextView text = (TextView) convertView.findViewById(android.R.id.text1);
            text.setText(gender.name());
            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            final AccountProfile.Gender gender = getItem(position);
            if (convertView == null) {
                // The drop-down rows use a different layout, with their text view found under
                // R.id.spinner rather than text1.
                convertView = inflater.inflate(R.layout.item_string_spinner, null);
            }
            TextView text = (TextView) convertView.findViewById(R.id.spinner);
            text.setText(gender.name());
            return convertView;
        }
    }
}
