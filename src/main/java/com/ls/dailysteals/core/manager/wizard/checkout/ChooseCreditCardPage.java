/*
 * Wizard step for picking a credit card. It keeps the chosen card id and a secured card object,
 * each cached in a field and backed by the page's data bundle. The page counts as completed only
 * when both a non-empty id and a secured card are present.
 */
package com.ls.dailysteals.core.manager.wizard.checkout;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import co.juliansuarez.libwizardpager.wizard.model.ModelCallbacks;
import co.juliansuarez.libwizardpager.wizard.model.Page;
import co.juliansuarez.libwizardpager.wizard.model.ReviewItem;

import com.ls.dailysteals.core.rest.resource.card.CreditCardSecured;
import com.ls.dailysteals.ui.fragment.ChooseCreditCardFragment;
import com.ls.dailysteals.ui.fragment.WizardListFragment;

import java.util.ArrayList;

public class ChooseCreditCardPage extends Page {

	private static final String SECURED_CARD = "secured.card";
	private CreditCardSecured creditCardSecured;
	private String id;

	public ChooseCreditCardPage(ModelCallbacks callbacks, String title) {
		super(callbacks, title);
	}

	public CreditCardSecured getCreditCardSecured() {
		if ( creditCardSecured == null ) {
			Parcelable parcelable = mData.getParcelable( SECURED_CARD );
			if ( parcelable != null ) {
				creditCardSecured = (CreditCardSecured) parcelable;
			}
		}
		return creditCardSecured;
	}

	public void setCreditCardSecured( CreditCardSecured creditCardSecured ) {
		this.creditCardSecured = creditCardSecured;
		mData.putParcelable( SECURED_CARD, creditCardSecured );
	}

	@Override
	public Fragment createFragment() {
		return WizardListFragment.newInstance(ChooseCreditCardFragment.class.getName(), getKey());
	}

	@Override
	public void getReviewItems(ArrayList<ReviewItem> dest) {
	}

	/**
	 * Same as setCreditCard(id, true), so listeners are told of the change.
	 */
	public void setCreditCard(String id) {
		setCreditCard(id, true);
	}

	/**
	 * A non-null id lives only in the field until save() copies it to the bundle. A null id is
	 * written to the bundle at once, so getCreditCard cannot reload an older value.
	 */
	public void setCreditCard(String id, boolean notify) {
		this.id = id;
		if (id == null) {
			mData.putString("_", null);
		}
		if (notify) {
			notifyDataChanged();
		}
	}

	public String getCreditCard() {
		if (id == null) {
			String data = mData.getString("_");
			if (data != null) {
				id = data;
			}
		}
		return id;
	}

	@Override
	public boolean isCompleted() {
		return !TextUtils.isEmpty(getCreditCard() ) && getCreditCardSecured() != null;
	}

	@Override
	public void save() {
		// For example, after setCreditCard("7", false) and save(), the field is cleared and
		// getCreditCard() reads "7" back from the bundle.
		mData.putString("_", id);

		id = null;
	}
}
