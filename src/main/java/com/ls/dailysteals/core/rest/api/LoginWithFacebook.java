/*
 * Keeps Login's constructor and its LoginAction parsing, and changes only the POST target to the
 * Facebook login endpoint.
 */
package com.ls.dailysteals.core.rest.api;

import java.util.Map;

import org.scribe.model.Request;
import org.scribe.model.Verb;

/**
 * A class for logging into the server with Facebook.
 */
public class LoginWithFacebook extends Login {

    protected static final String LOGIN_FACEBOOK_URI = "https://www.shop.example/api/login/facebook";

    public LoginWithFacebook(Map<String, String> bodyParameters) {
        super(bodyParameters);
    }

    @Override
    protected Request buildRequest() {
        return new Request(Verb.POST, LOGIN_FACEBOOK_URI);
    }
}
