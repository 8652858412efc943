/*
 * The final checkout wizard step. It shows the transaction id from its page and offers two buttons
 * that close the host activity. The host is kept as a Closeable only if it implements that
 * interface, from onAttach until onDetach. Each button calls close, then sets a distinct result
 * code and finishes the activity. restoreData runs on every resume, so the shown id follows the
 * page's current value.
 */
package com.ls.dailysteals.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ls.dailysteals.R;
import com.ls.dailysteals.core.manager.wizard.checkout.CheckoutConfirmationPage;

import java.io.Closeable;
import java.io.IOException;

public class CheckoutConfirmationFragment extends WizardFragment {

    /**
     * Null when the host does not implement Closeable, and in that case both buttons do nothing.
     */
    private Closeable closeable;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof Closeable) {
            closeable = (Closeable) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        closeable = null;
    }

    /**
     * This page has no input, so there is nothing to write back.
     */
    @Override
    protected void fillData() {
    }

    @Override
    protected void restoreData() {
        String transactionStr = ((CheckoutConfirmationPage) getData()).getTransactionId();
        // A null id leaves the transaction view with its layout text. Otherwise the label string
        // is prefixed to the id, so an id of 123 shows the transaction label followed by 123.
        if (transactionStr != null) {
            transactionStr = getString(R.string.transaction) + transactionStr;
            TextView transaction = (TextView) getView().findViewById(R.id.transaction);
            transaction.setText(transactionStr);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        restoreData();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_checkout_confirmation;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.continueShopping).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeable != null) {
                    // close runs before the result is set. If close throws an IOException, no
                    // result is set and the activity stays open.
                    try {
                        closeable.close();
                        getActivity().setResult(772);
                        getActivity().finish();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        view.findViewById(R.id.viewOrders).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeable != null) {
                    try {
                        closeable.close();
                        // The two buttons differ only in the result code handed back, 772 or 773,
                        // which lets the caller tell them apart.
                        getActivity().setResult(773);
                        getActivity().finish();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
