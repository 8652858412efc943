/*
 * Fetches the user's orders over HTTPS and reads the XML into an OrdersCollection through
 * OrderParser.readOrders. The caller's map goes to the superclass as query-string parameters, with
 * no body. Because requiresAuthorization returns true, the request is marked as needing the user's
 * authorization.
 */
package com.ls.dailysteals.core.rest.api;

import com.ls.dailysteals.core.rest.resource.orders.OrderParser;
import com.ls.dailysteals.core.rest.resource.orders.OrdersCollection;

import java.util.Map;

import org.scribe.model.Request;
import org.scribe.model.Verb;
import org.xmlpull.v1.XmlPullParser;

/**
 * Gets the orders from the server.
 */
public class GetOrders extends DSRestMethod<OrdersCollection> {

    private static final String GET_ORDERS_URI = "https://www.shop.example/api/account/orders";

    public GetOrders(Map<String, String> queryStringParams) {
        // The body slot is null because this is a GET, so the caller's map is passed in the
        // query-string slot instead.
        super(null, queryStringParams);
    }

    @Override
    protected OrdersCollection parseResponseBody(XmlPullParser helper) throws Exception {
        OrderParser parser = new OrderParser(helper);
        return parser.readOrders();
    }

    @Override
    protected Request buildRequest() {
        return new Request(Verb.GET, GET_ORDERS_URI);
    }

    @Override
    protected boolean requiresAuthorization() {
        // Marks the order list as an authorized call.
        return true;
    }
}
