/*
 * Creates a return by POSTing the caller's map to the returns endpoint, and reads the reply
 * through ReturnParser.readReturnAction. It calls the no-argument superclass constructor and keeps
 * the map in its own field, then copies every entry into the request as a body parameter while
 * building it.
 */
package com.ls.dailysteals.core.rest.api;

import com.ls.dailysteals.core.rest.resource.orders.ReturnAction;
import com.ls.dailysteals.core.rest.resource.orders.ReturnParser;

import java.util.Map;

import org.scribe.model.Request;
import org.scribe.model.Verb;
import org.xmlpull.v1.XmlPullParser;

/**
 * Places a return on the server.
 */
public class Return extends DSRestMethod<ReturnAction> {

    private static final String RETURN_URI = "http://www.shop.example/api/returns/";

    private Map<String, String> bodyParameters;

    public Return(Map<String, String> bodyParameters) {

        super();
        // The map is kept here and read only when buildRequest runs.
        this.bodyParameters = bodyParameters;
    }

    @Override
    protected Request buildRequest() {
        Request request = new Request(Verb.POST, RETURN_URI);
        // Each entry is added once, in the map's iteration order; an empty map yields a POST with
        // no body parameters, and a null map throws NullPointerException.
        for (String key : bodyParameters.keySet()) {
            String value = bodyParameters.get(key);
            request.addBodyParameter(key, value);
        }
        return request;
    }

    @Override
    protected ReturnAction parseResponseBody(XmlPullParser helper) throws Exception {
        ReturnParser parser = new ReturnParser(helper);
        return parser.readReturnAction();
    }

}
