/*
 * Places an order by POSTing the caller's map as body parameters to the order endpoint over HTTPS.
 * The response is read into a PlaceOrderAction through OrderParser.readPlaceOrderAction. The
 * request is flagged as needing the user's authorization.
 */
package com.ls.dailysteals.core.rest.api;

import com.ls.dailysteals.core.rest.resource.orders.OrderParser;
import com.ls.dailysteals.core.rest.resource.orders.PlaceOrderAction;

import java.util.Map;

import org.scribe.model.Request;
import org.scribe.model.Verb;
import org.xmlpull.v1.XmlPullParser;

/**
 * Places an order on the server.
 */
public class PlaceOrder extends DSRestMethod<PlaceOrderAction> {

    private static final String PLACE_ORDER_URI = "https://www.shop.example/api/order";

    public PlaceOrder(Map<String, String> bodyParameters) {
        // The order fields travel in the body, and there is no query string.
        super(bodyParameters, null);
    }

    @Override
    protected PlaceOrderAction parseResponseBody(XmlPullParser helper) throws Exception {
        OrderParser parser = new OrderParser(helper);
        return parser.readPlaceOrderAction();
    }

    @Override
    protected Request buildRequest() {
        return new Request(Verb.POST, PLACE_ORDER_URI);
    }

    @Override
    protected boolean requiresAuthorization() {
        // Orders belong to an account, so the call is marked as authorized.
        return true;
    }
}
