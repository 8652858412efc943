/*
 * Registers a new user by POSTing the caller's map as body parameters to the register endpoint. It
 * reuses LoginParser, whose readRegisterAction turns the XML reply into a RegisterAction.
 * requiresAuthorization is not overridden, so the superclass default applies.
 */
package com.ls.dailysteals.core.rest.api;

import com.ls.dailysteals.core.rest.resource.login.LoginParser;
import com.ls.dailysteals.core.rest.resource.login.RegisterAction;

import java.util.Map;

import org.scribe.model.Request;
import org.scribe.model.Verb;
import org.xmlpull.v1.XmlPullParser;

/**
 * A class to register the user on the server.
 */
public class Register extends DSRestMethod<RegisterAction> {

    protected static final String REGISTER_URI = "https://www.shop.example/api/register";

    public Register(Map<String, String> bodyParameters) {
        // The registration fields go in the body, and the query-string slot is null.
        super(bodyParameters, null);

    }

    @Override
    protected Request buildRequest() {
        return new Request(Verb.POST, REGISTER_URI);
    }

    @Override
    protected RegisterAction parseResponseBody(XmlPullParser helper) throws Exception {
        LoginParser parser = new LoginParser(helper);
        return parser.readRegisterAction();
    }
}
