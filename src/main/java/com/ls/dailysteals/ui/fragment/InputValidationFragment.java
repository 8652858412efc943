/*
 * Base wizard page that keeps the page data's validity flag in step with what the user enters.
 * Subclasses attach InputWatcher to text inputs through addInputWatcher, and
 * SpinnerItemClickValidator to spinners through setSpinnerValidator, inside initInputWatchers.
 * Every text change or spinner selection runs validate, which updates the stored flag and copies
 * input into the page through fillData while the input is valid. Becoming user-visible moves focus
 * to the page's root view.
 */
package com.ls.dailysteals.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.ls.dailysteals.core.manager.wizard.InputValidationPage;
import com.ls.dailysteals.ui.view.InputValidationView;
import com.ls.dailysteals.ui.view.spinner.HintAdapterView;
import com.ls.dailysteals.ui.view.spinner.HintBaseSpinner;

public abstract class InputValidationFragment extends WizardFragment {

    protected abstract void initInputWatchers();

    protected abstract boolean isInputValid();

    /**
     * The validity flag is written only when it changes; while the input is valid, every change is
     * copied into the page.
     */
    private void validate() {
        boolean isInputValidNew = isInputValid();
        boolean isInputValidCurrent = getData().isInputValid();

        if (isInputValidNew != isInputValidCurrent) {
            getData().setIsInputValid(isInputValidNew);
        }
        if (isInputValidNew) {
            fillData();
        }
    }

    protected void addInputWatcher(InputValidationView input) {
        input.addTextChangedListener(new InputWatcher(input));
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Watchers are attached after the superclass has run its view-state restore.
        initInputWatchers();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        View view = getView();
        if (view != null) {
            // Focus moves to the root view when visibility changes, whichever way the hint
            // changes.
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.requestFocus();
        }
    }

    protected String getValue(InputValidationView input) {
        // Returns the input's current text as a plain String.
        return input.getText().toString();
    }

    @Override
    public InputValidationPage getData() {
        // Assumes the page data behind this fragment is an InputValidationPage.
        return (InputValidationPage) super.getData();
    }

    private class SpinnerItemClickValidator implements HintAdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(HintAdapterView<?> parent, View view, int position, long id) {
            // Any selection re-runs validation; clearing the selection does not.
            validate();
        }

        @Override
        public void onNothingSelected(HintAdapterView<?> parent) {

        }
    }

    class InputWatcher implements TextWatcher {

        private InputValidationView input;

        InputWatcher(InputValidationView input) {
            this.input = input;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The view checks itself with its default timeout first; validate() then recomputes
            // the page state through isInputValid().
            input.isValid(InputValidationView.DEFAULT_TIMEOUT);
            validate();
        }
    }

    protected void setSpinnerValidator(HintBaseSpinner spinner) {
        // Replaces any item-selected listener the spinner already had.
        spinner.setOnItemSelectedListener(new SpinnerItemClickValidator());
    }
}
