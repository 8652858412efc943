/*
 * Posts a message to an existing return. buildRequest takes the return id out of the caller's map
 * to form the path, and sends the remaining entries as body parameters. The reply is read into a
 * ReturnAction through ReturnParser, as Return does.
 */
package com.ls.dailysteals.core.rest.api;

import android.util.Log;

import com.ls.dailysteals.core.rest.resource.orders.ReturnAction;
import com.ls.dailysteals.core.rest.resource.orders.ReturnParser;

import java.util.Map;

import org.scribe.model.Request;
import org.scribe.model.Verb;
import org.xmlpull.v1.XmlPullParser;

/**
 * Posts to an existing return, identified by the "return_id" parameter.
 */
public class ReturnMessage extends DSRestMethod<ReturnAction> {

    private static final String RETURN_URI = "http://www.shop.example/api/returns/";

    private Map<String, String> bodyParameters;

    /**
     * The implicit no-argument superclass constructor runs, and the map is kept for buildRequest.
     */
    public ReturnMessage(Map<String, String> bodyParameters) {

        this.bodyParameters = bodyParameters;
    }

    @Override
    protected Request buildRequest() {
        // remove both reads the id and deletes it from the caller's map, so it is not sent again
        // as a body field. For return_id "15" the path ends in "returns/15/". A second build on
        // the same map finds no key, and the path gets "null".
        String uri = RETURN_URI + bodyParameters.remove("return_id") + "/";
        Log.e("ReturnMessage", "uri : " + uri);
        Request request = new Request(Verb.POST, uri);
        // Only the entries left after the id was removed become body parameters.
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
