/*
 * Wizard step holding a cart and its id for the order summary, each cached in a field and stored
 * in the page's data bundle when set. Getters reload a field from the bundle while it is null.
 * Completion is a separate boolean kept under "_", set only through setCompleted and false by
 * default.
 */
package com.ls.dailysteals.core.manager.wizard.checkout;

import android.support.v4.app.Fragment;

import co.juliansuarez.libwizardpager.wizard.model.ModelCallbacks;
import co.juliansuarez.libwizardpager.wizard.model.Page;
import co.juliansuarez.libwizardpager.wizard.model.ReviewItem;

import com.ls.dailysteals.core.rest.resource.pricing.Cart;
import com.ls.dailysteals.ui.fragment.OrderReviewSummaryFragment;
import com.ls.dailysteals.ui.fragment.WizardFragment;

import java.util.ArrayList;

public class OrderReviewSummaryPage extends Page {
	
	private static final String CART_ID = "cart.id";
	private static final String CART = "cart";
	private String cartId;
	private Cart cart;

	public OrderReviewSummaryPage(ModelCallbacks callbacks, String title) {
		super(callbacks, title);
	}
	
	public String getCartId() {
		if ( cartId == null ) {
			String id = mData.getString( CART_ID );
			if ( id != null ) {
				this.cartId = id;
			}
		}
		return cartId;
	}
	
	public void setCartId( String cartId ) {
		this.cartId = cartId;
		mData.putString( CART_ID, cartId );
	}
	
	public Cart getCart() {
		if ( cart == null ) {
			Object object = mData.getSerializable( CART );
			if ( object != null ) {
				cart = (Cart) object;
			}
		}
		return cart;
	}
	
	public void setCart( Cart cart ) {
		this.cart = cart;
		mData.putSerializable( CART, cart );
	}
	
	public boolean hasCart() {
		// Checks the fields, not the getters, so a cart held only in the bundle counts only after
		// getCartId and getCart have loaded it. It is true only when the cart's own id equals the
		// stored id.
		return cartId != null && cart != null && cartId.equals( cart.getId() );
	}

	@Override
	public Fragment createFragment() {
		return WizardFragment.newInstance( OrderReviewSummaryFragment.class.getName(), getKey() );
	}

	@Override
	public void getReviewItems(ArrayList<ReviewItem> dest) {
	}
	
	public void setCompleted( boolean state ) {
		mData.putBoolean( "_", state );
	}
	
	@Override
	public boolean isCompleted() {
		return mData.getBoolean( "_", false );
	}

	@Override
	public void save() {
		if ( cartId != null ) {
			mData.putString( CART_ID, cartId );
		}
		if ( cart != null ) {
			mData.putSerializable( CART, cart );
		}
		
	}

}
