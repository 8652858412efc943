/*
 * Starts a password restore by POSTing the caller's map as body parameters to the forgot-password
 * endpoint. ProfileParser.readRestorePasswordAction reads the reply into a RestorePasswordAction.
 * requiresAuthorization is not overridden, so the superclass default applies, and the body carries
 * whatever fields the caller put in the map.
 */
package com.ls.dailysteals.core.rest.api;

import com.ls.dailysteals.core.rest.resource.profile.ProfileParser;
import com.ls.dailysteals.core.rest.resource.profile.RestorePasswordAction;

import java.util.Map;

import org.scribe.model.Request;
import org.scribe.model.Verb;
import org.xmlpull.v1.XmlPullParser;

/**
 * Requests a password restore for the user.
 */
public class RestorePassword extends DSRestMethod<RestorePasswordAction> {

    /**
     * Uses HTTPS, like the other account calls.
     */
    private static final String RESTORE_PASSWORD_URI = "https://www.shop.example/api/forgotpassword";

    public RestorePassword(Map<String, String> bodyParameters) {
        super(bodyParameters, null);
    }

    @Override
    protected RestorePasswordAction parseResponseBody(XmlPullParser helper) throws Exception {
        ProfileParser parser = new ProfileParser(helper);
        return parser.readRestorePasswordAction();
    }

    @Override
    protected Request buildRequest() {
        return new Request(Verb.POST, RESTORE_PASSWORD_URI);
    }
}
