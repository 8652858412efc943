/*
 * Form page of a wizard that collects a new credit card into the NewCreditCardPage returned by
 * getData. The month spinner is filled from a resource array and the year spinner with ten years
 * starting at the current one, and each of the four text fields gets a whole-input regex
 * validator. fillData copies the views into a CreditCardSecured stored on the page, and
 * restoreData writes a stored card back into the views. When no card is stored yet, the base
 * request fetches the account profile and pre-fills both name fields. Input is valid only when all
 * four text validators pass and neither spinner still shows its hint.
 */
package com.ls.dailysteals.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ls.dailysteals.R;
import com.ls.dailysteals.core.manager.wizard.cards.NewCreditCardPage;
import com.ls.dailysteals.core.rest.resource.card.CreditCardSecured;
import com.ls.dailysteals.core.rest.resource.element.ExpirationDate;
import com.ls.dailysteals.core.user.Account;
import com.ls.dailysteals.core.user.UserManager;
import com.ls.dailysteals.ui.adapter.StringArraySpinnerAdapter;
import com.ls.dailysteals.ui.view.InputValidationView;
import com.ls.dailysteals.ui.view.spinner.HintBaseSpinner;
import com.ls.dailysteals.util.InputValidationPatterns;

import java.util.Calendar;

public class NewCreditCardFragment extends InputValidationFragment {

    private HintBaseSpinner month;
    private HintBaseSpinner year;
    private InputValidationView firstName;
    private InputValidationView lastName;
    private InputValidationView ccNumber;
    private InputValidationView ccv;

    @Override
    protected int getContentView() {
        return R.layout.fragment_new_credit_card;
    }

    @Override
    protected View getRootContentView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    @Override
    protected void findViews(View rootView) {
        firstName = (InputValidationView) rootView.findViewById(R.id.firstName);
        lastName = (InputValidationView) rootView.findViewById(R.id.lastName);
        ccv = (InputValidationView) rootView.findViewById(R.id.ccvNumber);
        ccNumber = (InputValidationView) rootView.findViewById(R.id.creditCardNumber);
        month = (HintBaseSpinner) rootView.findViewById(R.id.month);
        year = (HintBaseSpinner) rootView.findViewById(R.id.year);
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        initMonth();
        initYear();
        initValidators();
    }

    @Override
    protected void initInputWatchers() {
        // Only the text fields are watched here; the spinners get their checks through
        // setSpinnerValidator in initMonth and initYear.
        addInputWatcher(firstName);
        addInputWatcher(lastName);
        addInputWatcher(ccv);
        addInputWatcher(ccNumber);
    }

    @Override
    protected RestfulFragment.RestfulRequest getBaseResourceRequest() {
        CreditCardSecured card = getData().getCard();
        // The profile is fetched only when the page has no card, so restored names are never
        // overwritten by the account's names. When a card exists, no request is made.
        if (card == null) {
            return new RestfulFragment.RestfulRequest() {

                @Override
                public long doRequest() {
                    return serviceHelper.getAccountProfile();
                }

                @Override
                protected void handleSuccess(int eventType, String operationId) {
                    initName();
                }

                @Override
                public int eventType() {
                    // Event type 2 marks this profile load.
                    return 2;
                }
            };
        }
        return null;
    }

    private void initName() {
        // Reads the account held by the UserManager singleton, which the successful profile
        // request has just served.
        Account account = UserManager.getInstance().getAccount();
        String firstName = account.getProfile().getFirstName();
        String lastName = account.getProfile().getLastName();
        this.firstName.setText(firstName);
        this.lastName.setText(lastName);
    }

    private void initMonth() {
        StringArraySpinnerAdapter spinnerAdapter = new StringArraySpinnerAdapter(getActivity(), R.array.month);
        month.setHint(getString(R.string.month));
        month.setAdapter(spinnerAdapter);
        setSpinnerValidator(month);
    }

    private void initYear() {
        CharSequence[] arrayYears = createCardYears();
        StringArraySpinnerAdapter spinnerAdapter = new StringArraySpinnerAdapter(getActivity(), arrayYears);
        year.setHint(getString(R.string.year));
        year.setAdapter(spinnerAdapter);
        setSpinnerValidator(year);
    }

    private CharSequence[] createCardYears() {
        // The list starts at the current calendar year Y: index 0 is "Y" and index 9 is "Y+9".
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        CharSequence[] arrayYears = new CharSequence[10]; // create array for ten years
        for (int i = 0; i < arrayYears.length; i++) {
            arrayYears[i] = "" + currentYear;
            currentYear++;
        }
        return arrayYears;
    }

    private void initValidators() {
        firstName.setValidator(new InputValidationView.Validator() {
            @Override
            public boolean validate(CharSequence input) {
                // matches() requires the whole input to fit the pattern, not just a part of it;
                // the same holds for the other three validators.
                return InputValidationPatterns.NEW_CREDIT_CARD_FIRST_NAME.matcher(input).matches();
            }

            @Override
            public String getErrorMessage() {
                return getString(R.string.enter_first_name_please);
            }
        });

        lastName.setValidator(new InputValidationView.Validator() {
            @Override
            public boolean validate(CharSequence input) {
                return InputValidationPatterns.NEW_CREDIT_CARD_LAST_NAME.matcher(input).matches();
            }

            @Override
            public String getErrorMessage() {
                return getString(R.string.enter_last_name_please);
            }
        });

        ccNumber.setValidator(new InputValidationView.Validator() {
            @Override
            public boolean validate(CharSequence input) {
                return InputValidationPatterns.NEW_CREDIT_CARD_CC_NUMBER.matcher(input).matches();
            }

            @Override
            public String getErrorMessage() {
                return getString(R.string.correct_card_number);
            }
        });

        ccv.setValidator(new InputValidationView.Validator() {
            @Override
            public boolean validate(CharSequence input) {
                return InputValidationPatterns.NEW_CREDIT_CARD_CCV.matcher(input).matches();
            }

            @Override
            public String getErrorMessage() {
                return getString(R.string.correct_ccv);
            }
        });

    }

    @Override
    protected void fillData() {
        CreditCardSecured card = new CreditCardSecured();
        card.setFirstName(firstName.getText().toString());
        card.setLastName(lastName.getText().toString());
        // An empty number field leaves the card's number unset. Non-empty text must parse as a
        // long, or Long.valueOf throws NumberFormatException.
        if (!TextUtils.isEmpty(ccNumber.getText())) {
            card.setNumber(Long.valueOf(ccNumber.getText().toString()));
        }
        if (!TextUtils.isEmpty(ccv.getText())) {
            // The CCV is kept as text, so leading zeros survive.
            card.setCcv(ccv.getText().toString());
        }
        ExpirationDate date = new ExpirationDate();
        // Both expiry parts take whatever item each spinner currently reports as selected.
        date.setMonth((String) month.getSelectedItem());
        date.setYear((String) year.getSelectedItem());
        card.setExpirationDate(date);
        getData().setCard(card);
    }

    @Override
    protected void restoreData() {
        CreditCardSecured card = getData().getCard();
        if (card != null) {
            firstName.setText(card.getFirstName());
            lastName.setText(card.getLastName());
            // A number of zero or less counts as unset and leaves the field empty.
            if (card.getNumber() > 0) {
                ccNumber.setText(String.valueOf(card.getNumber()));
            }
            if (!TextUtils.isEmpty(card.getCcv())) {
                ccv.setText(String.valueOf(card.getCcv()));
            }

            StringArraySpinnerAdapter monthAdapter = (StringArraySpinnerAdapter) month.getAdapter();
            int monthPosition = monthAdapter.getPosition(card.getExpirationDate().getMonth());
            // A month not found in the adapter (-1) leaves the spinner on its hint, which keeps
            // isMonthValid false.
            if (monthPosition != -1) {
                month.setSelection(monthPosition);
            }

            StringArraySpinnerAdapter yearAdapter = (StringArraySpinnerAdapter) year.getAdapter();
            // The stored year is prefixed with "20" before lookup, so a stored "NN" is matched
            // against "20NN". When nothing matches, the spinner keeps its hint.
            int yearPosition = yearAdapter.getPosition("20" +card.getExpirationDate().getYear());
            if (yearPosition != -1) {
                year.setSelection(yearPosition);
            }
            // The boolean result is not used here.
            isInputValid();
        }
    }

    @Override
    protected boolean isInputValid() {
        return InputValidationView.isValid(firstName, lastName, ccNumber, ccv) && isMonthValid() && isYearValid();
    }

    private boolean isMonthValid() {
        // A visible hint means no month has been picked yet.
        return !month.isHintVisible();
    }

    private boolean isYearValid() {
        return !year.isHintVisible();
    }

    @Override
    public NewCreditCardPage getData() {
        // Narrows the base page type; a page of any other type throws ClassCastException here.
        return (NewCreditCardPage) super.getData();
    }

}
