/*
 * Posts the cart contents from the caller's map with the user's credentials and parses the priced
 * cart that the server returns.
 */
package com.ls.dailysteals.core.rest.api;

import com.ls.dailysteals.core.rest.resource.pricing.Cart;
import com.ls.dailysteals.core.rest.resource.pricing.CartParser;

import java.util.Map;

import org.scribe.model.Request;
import org.scribe.model.Verb;
import org.xmlpull.v1.XmlPullParser;

public class GetCartPricing extends DSRestMethod<Cart> {
    private static final String CART_PRICING_URI = API_URI + "/cart/pricing";

    public GetCartPricing(Map<String, String> bodyParameters) {
        super(bodyParameters, null);
    }

    @Override
    protected Cart parseResponseBody(XmlPullParser helper) throws Exception {
        CartParser cartParser = new CartParser(helper);
        return cartParser.readCart();
    }

    @Override
    protected Request buildRequest() {
        // As a POST, signRequest adds authtoken and userid to the body after the cart parameters.
        return new Request(Verb.POST, CART_PRICING_URI);
    }

    @Override
    protected boolean requiresAuthorization() {
        return true;
    }
}
