/*
 * Builds the checkout wizard's page list from the order passed in. The sign-in step is added only
 * when ValidateAuthData.signedIn is false at build time. It is followed by card choice, promo
 * code, order review, order summary and confirmation. The order info given to the constructor
 * arrives here as the data argument, is kept in a field and is handed to the order review page.
 */
package com.ls.dailysteals.core.manager.wizard.checkout;

import android.content.Context;

import co.juliansuarez.libwizardpager.wizard.model.AbstractWizardModel;
import co.juliansuarez.libwizardpager.wizard.model.PageList;

import com.ls.dailysteals.R;
import com.ls.dailysteals.core.manager.wizard.WizardKeys;

/**
 * The model behind the Checkout Activity wizard.
 */
public class CheckoutWizardModel extends AbstractWizardModel {
	
	private OrderReviewPage.OrderInfo orderInfo;
	
    public CheckoutWizardModel( Context context, OrderReviewPage.OrderInfo orderInfo ) {
        super( context, orderInfo );
    }

    @Override
    protected PageList onNewRootPageList( Object data ) {
    	orderInfo = (OrderReviewPage.OrderInfo) data;
    	PageList pageList = new PageList();
    	
        // The flag is read once, when the list is built; after sign-in, SignInPage drops itself
        // from the flattened sequence.
        if ( !ValidateAuthData.signedIn ) {
        	pageList.add( new SignInPage( this, mContext.getString( R.string.sign_in ) )
        		.setRequired( true ) );
        }
        
        pageList.add( new ChooseCreditCardPage( this, WizardKeys.CARDS )
			.setRequired( true ) );
        
		pageList.add( new PromoCodePage( this, WizardKeys.CHECKOUT_PROMO_CODE ) );
		
        pageList.add( new OrderReviewPage( this, WizardKeys.ORDER, orderInfo ) );
        
        pageList.add( new OrderReviewSummaryPage( this, WizardKeys.ORDER_SUMMARY )
        		.setRequired( true ) );
        
        pageList.add( new CheckoutConfirmationPage( this, WizardKeys.CHECKOUT_CONFIRMATION ) );
        
        return pageList;
    }
    
}
