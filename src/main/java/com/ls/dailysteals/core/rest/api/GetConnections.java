/*
 * Reads which social accounts are linked to the signed-in user with a GET and parses them into
 * Connections.
 */
package com.ls.dailysteals.core.rest.api;

import com.ls.dailysteals.core.rest.resource.connections.Connections;
import com.ls.dailysteals.core.rest.resource.connections.ConnectionsParser;

import org.scribe.model.Request;
import org.scribe.model.Verb;
import org.xmlpull.v1.XmlPullParser;

public class GetConnections extends DSRestMethod<Connections> {
    private static final String GET_CONNECTIONS_URI = API_URI + "/account/connections/";

    @Override
    protected Connections parseResponseBody(XmlPullParser helper) throws Exception {
        ConnectionsParser parser = new ConnectionsParser(helper);
        return parser.readConnections();
    }

    @Override
    protected Request buildRequest() {
        // As a GET, signRequest adds the token and user id to the query string, not the body.
        return new Request(Verb.GET, GET_CONNECTIONS_URI);
    }

    @Override
    protected boolean requiresAuthorization() {
        return true;
    }
}
