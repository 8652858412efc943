/*
 * Wizard step that binds one switch to the CreditCardOptions held by its CreditCardOptionsPage.
 * Each toggle copies the switch state into the options and notifies the page. restoreData copies
 * the stored value back onto the switch.
 */
package com.ls.dailysteals.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.ls.dailysteals.R;
import com.ls.dailysteals.core.manager.wizard.cards.CreditCardOptionsPage;
import com.ls.dailysteals.core.rest.resource.card.CreditCardOptions;

import de.ankri.views.Switch;

public class CreditCardOptionsFragment extends WizardFragment {

    private Switch saveOnServer;

    @Override
    protected int getContentView() {
        return R.layout.fragment_credit_card_options;
    }

    @Override
    protected View getRootContentView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    @Override
    protected void findViews(View view) {
        saveOnServer = (Switch) view.findViewById(R.id.saveCard);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // Fresh options only for a new view; a view rebuilt from saved state keeps the stored
        // options for restoreData.
        if (savedInstanceState == null) {
            getData().setOptions(new CreditCardOptions());
        }

        saveOnServer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The options are filled before the page is notified, so anything reacting to the
                // change reads the new value.
                fillData();
                getData().notifyDataChanged();
            }
        });
    }

    @Override
    protected void fillData() {
        // Assumes the options exist. initViews creates them for a fresh view, and saved state is
        // expected to carry them otherwise.
        CreditCardOptions options = getData().getOptions();
        options.setSaveOnServerRequired(saveOnServer.isChecked());
    }

    @Override
    protected void restoreData() {
        CreditCardOptions options = getData().getOptions();
        // Without stored options the switch keeps its default state.
        if (options != null) {
            saveOnServer.setChecked(options.isSaveOnServerRequired());
        }
    }

    @Override
    public CreditCardOptionsPage getData() {
        // The cast requires the attached page to be a CreditCardOptionsPage. Any other page type
        // throws ClassCastException.
        return (CreditCardOptionsPage) super.getData();
    }
}
