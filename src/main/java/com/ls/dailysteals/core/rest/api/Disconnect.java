/*
 * Unlinks one social provider from the account by posting to a provider-specific path with the
 * user's credentials, and parses the reply into a DisconnectAction. The constructor reads the
 * provider from the map but passes null to the base, so none of the caller's parameters are sent.
 */
package com.ls.dailysteals.core.rest.api;

import com.ls.dailysteals.core.rest.resource.connections.ConnectionsParser;
import com.ls.dailysteals.core.rest.resource.connections.DisconnectAction;

import java.util.Map;

import org.scribe.model.Request;
import org.scribe.model.Verb;
import org.xmlpull.v1.XmlPullParser;

public class Disconnect extends DSRestMethod<DisconnectAction> {
    /**
     * Built per instance because the path includes the provider; the constructor's map must be
     * non-null.
     */
    protected final String DISCONNECT_URI;

    public Disconnect(Map<String, String> bodyParameters) {
        super(null, null);

        String provider = bodyParameters.get("connection.provider");
        DISCONNECT_URI = API_URI + "/account/connections/" + provider + "/disconnect";
    }

    @Override
    protected DisconnectAction parseResponseBody(XmlPullParser helper) throws Exception {
        ConnectionsParser connectionsParser = new ConnectionsParser(helper);
        return connectionsParser.readDisconnectAction();
    }

    @Override
    protected Request buildRequest() {
        return new Request(Verb.POST, DISCONNECT_URI);
    }

    @Override
    protected boolean requiresAuthorization() {
        return true;
    }
}
