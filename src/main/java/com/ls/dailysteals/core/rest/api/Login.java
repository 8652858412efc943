/*
 * Logs a user in by POSTing the caller's body parameters to the login endpoint, then reads a
 * LoginAction from the XML through LoginParser. LoginWithFacebook and LoginWithTwitter reuse this
 * constructor and this parsing, and override only buildRequest to target their own endpoints.
 */
package com.ls.dailysteals.core.rest.api;

import com.ls.dailysteals.core.rest.resource.login.LoginAction;
import com.ls.dailysteals.core.rest.resource.login.LoginParser;

import java.util.Map;

import org.scribe.model.Request;
import org.scribe.model.Verb;
import org.xmlpull.v1.XmlPullParser;

/**
 * A class for logging into the server as a given user.
 */
public class Login extends DSRestMethod<LoginAction> {

    protected static final String LOGIN_URI = "https://www.shop.example/api/login";

    public Login(Map<String, String> bodyParameters) {
        // The map is the request body, and there are no query-string parameters.
        super(bodyParameters, null);
    }

    @Override
    protected Request buildRequest() {
        return new Request(Verb.POST, LOGIN_URI);
    }

    @Override
    protected LoginAction parseResponseBody(XmlPullParser helper) throws Exception {
        LoginParser parser = new LoginParser(helper);
        return parser.readLoginAction();
    }
}
