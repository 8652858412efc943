/*
 * Collects a billing address for a wizard step. findViews binds the fields, and initViews fills
 * the state spinner and attaches the validators; both dereference the bound views, so findViews
 * must run first. fillData packs the fields and the chosen state into an Address and stores it on
 * the BillingAddressPage from getData. restoreData writes a stored Address back into the views.
 * isInputValid needs a non-blank address, city and phone, a zip matching the zip pattern, and a
 * chosen state, while the apartment line is optional and never checked.
 */
package com.ls.dailysteals.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.ls.dailysteals.R;
import com.ls.dailysteals.core.manager.wizard.cards.BillingAddressPage;
import com.ls.dailysteals.core.rest.resource.element.Address;
import com.ls.dailysteals.ui.adapter.StringArraySpinnerAdapter;
import com.ls.dailysteals.ui.view.InputValidationView;
import com.ls.dailysteals.ui.view.spinner.HintBaseSpinner;
import com.ls.dailysteals.util.InputValidationPatterns;

public class BillingAddressFragment extends InputValidationFragment {

    private InputValidationView yourAddress;
    private InputValidationView apartment;
    private InputValidationView city;
    private InputValidationView zip;
    private InputValidationView phone;
    private HintBaseSpinner state;

    @Override
    protected int getContentView() {
        return R.layout.fragment_billing_address;
    }

    @Override
    protected void initInputWatchers() {
        // Apartment is neither watched nor given a validator, so it takes no part in validation.
        addInputWatcher(yourAddress);
        addInputWatcher(city);
        addInputWatcher(zip);
        addInputWatcher(phone);
    }

    @Override
    protected View getRootContentView(LayoutInflater inflater, ViewGroup container) {
        //No root view here
        return null;
    }

    @Override
    protected void findViews(View view) {
        yourAddress = (InputValidationView) view.findViewById(R.id.address);
        apartment = (InputValidationView) view.findViewById(R.id.apartment);
        city = (InputValidationView) view.findViewById(R.id.city);
        zip = (InputValidationView) view.findViewById(R.id.zip);
        phone = (InputValidationView) view.findViewById(R.id.phone);
        state = (HintBaseSpinner) view.findViewById(R.id.state);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        initState();
        initValidators();
    }

    private void initState() {
        // The adapter is built from the state string array, which is why fillData can cast the
        // selected item to String and restoreData can look a state up by name.
        StringArraySpinnerAdapter adapter = new StringArraySpinnerAdapter(getActivity(), R.array.state);
        state.setAdapter(adapter);
        setSpinnerValidator(state);
        // isStateValid counts a state as chosen only once this hint is no longer visible.
        state.setHint(getString(R.string.select_state));
    }

    private void initValidators() {
        //Address
        yourAddress.setValidator(new InputValidationView.Validator() {
            @Override
            public boolean validate(CharSequence text) {
                // getTrimmedLength ignores leading and trailing whitespace, so "   " fails while "
                // 1 Main St" passes.
                return TextUtils.getTrimmedLength(text) != 0;
            }

            @Override
            public String getErrorMessage() {
                return getString(R.string.enter_address);
            }
        });

        //City
        city.setValidator(new InputValidationView.Validator() {
            @Override
            public boolean validate(CharSequence text) {
                return TextUtils.getTrimmedLength(text) != 0;
            }

            @Override
            public String getErrorMessage() {
                return getString(R.string.enter_city);
            }
        });

        //Zip
        zip.setValidator(new InputValidationView.Validator() {
            @Override
            public boolean validate(CharSequence text) {
                // matches() requires the whole text to fit the pattern, not just a substring of
                // it.
                return InputValidationPatterns.NEW_CREDIT_CARD_ZIP_CODE.matcher(text).matches();
            }

            @Override
            public String getErrorMessage() {
                return getString(R.string.correct_zip_code);
            }
        });

        //Phone
        phone.setValidator(new InputValidationView.Validator() {
            @Override
            public boolean validate(CharSequence text) {
                return TextUtils.getTrimmedLength(text) != 0;
            }

            @Override
            public String getErrorMessage() {
                return getString(R.string.enter_phone);
            }
        });
    }

    @Override
    protected void fillData() {
        Address address = new Address();
        address.setLine1(getValue(yourAddress));
        address.setLine2(getValue(apartment));
        address.setCity(getValue(city));
        address.setZipcode(getValue(zip));
        address.setPhone(getValue(phone));
        address.setState(((String) state.getSelectedItem()));
        getData().setAddress(address);
    }

    @Override
    protected void restoreData() {
        Address address = getData().getAddress();
        if (address != null) {
            yourAddress.setText(address.getLine1());
            apartment.setText(address.getLine2());
            city.setText(address.getCity());
            StringArraySpinnerAdapter stateAdapter = (StringArraySpinnerAdapter) state.getAdapter();
            // The stored state name is looked up in the adapter. If it is not there, the position
            // is INVALID_POSITION and the selection is left as it was.
            int statePosition = stateAdapter.getPosition(address.getState());
            if (statePosition != Spinner.INVALID_POSITION) {
                state.setSelection(statePosition);
            }
            zip.setText(address.getZipCode());
            phone.setText(address.getPhone());
            isInputValid();
        }
    }

    @Override
    protected boolean isInputValid() {
        // Because && short-circuits, isStateValid is only evaluated once all four text fields
        // pass.
        return InputValidationView.isValid(yourAddress, city, zip, phone) && isStateValid();
    }

    @Override
    public BillingAddressPage getData() {
        // The page held by the superclass must be a BillingAddressPage, or this cast throws
        // ClassCastException.
        return ((BillingAddressPage) super.getData());
    }

    private boolean isStateValid() {
        return !state.isHintVisible();
    }


}
