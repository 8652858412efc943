/*
 * Wizard step that keeps an entered promo code, a text for it and a message, each cached in a
 * field and backed by the page's data bundle under its own key. Getters reload a field from the
 * bundle while it is null. hasPromo reports whether a non-empty code is present.
 */
package com.ls.dailysteals.core.manager.wizard.checkout;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import co.juliansuarez.libwizardpager.wizard.model.ModelCallbacks;
import co.juliansuarez.libwizardpager.wizard.model.Page;
import co.juliansuarez.libwizardpager.wizard.model.ReviewItem;

import com.ls.dailysteals.ui.fragment.PromoCodeFragment;
import com.ls.dailysteals.ui.fragment.WizardFragment;

import java.util.ArrayList;

public class PromoCodePage extends Page {
	
	private static final String PROMO_CODE = "promo.code";
	private static final String PROMO_TEXT = "promo.text";
	private static final String MESSAGE = "message";
	
	private String promoCode;
	private String promoText;
	private String message;

	protected PromoCodePage(ModelCallbacks callbacks, String title) {
		super(callbacks, title);
	}
	
	public String getPromoCode() {
		if ( promoCode == null ) {
			String code = mData.getString( PROMO_CODE );
			if ( code != null ) {
				promoCode = code;
			}
			
		}
		return promoCode;
	}
	
	/**
	 * Passing null also clears the bundle entry, so getPromoCode then returns null and hasPromo
	 * returns false.
	 */
	public void setPromoCode( String code ) {
		promoCode = code;
		mData.putString( PROMO_CODE, promoCode );
	}
	
	public String getMessage() {
		if ( message == null ) {
			String msg = mData.getString( MESSAGE );
			if ( msg != null ) {
				message = msg;
			}
		}
		return message;
	}
	
	public void setMessage( String msg ) {
		message = msg;
		mData.putString( MESSAGE, msg );
	}
	
	public String getPromoText() {
		if ( promoText == null ) {
			String text = mData.getString( PROMO_TEXT );
			if ( text != null ) {
				promoText = text;
			}
		}
		return promoText;
	}
	
	public void setPromoText( String text ) {
		promoText = text;
		mData.putString( PROMO_TEXT, promoText );
	}
	
	public boolean hasPromo() {
		// An empty code counts as no promo, the same as null.
		return !TextUtils.isEmpty( getPromoCode() );
	}

	@Override
	public void save() {
		if ( promoCode != null ) {
			mData.putString( PROMO_CODE, promoCode );
		}
		if ( promoText != null ) {
			mData.putString( PROMO_TEXT, promoText );
		}
		if ( message != null ) {
			mData.putString( MESSAGE, message );
		}
	}

	@Override
	public Fragment createFragment() {
		return WizardFragment.newInstance( PromoCodeFragment.class.getName(), getKey() );
	}

	@Override
	public void getReviewItems(ArrayList<ReviewItem> dest) {
	}

}
