/*
 * Keeps Login's constructor and its LoginAction parsing, and changes only the POST target to the
 * Twitter login endpoint.
 */
package com.ls.dailysteals.core.rest.api;

import java.util.Map;

import org.scribe.model.Request;
import org.scribe.model.Verb;

/**
 * A class for logging into the server with Twitter
 */
public class LoginWithTwitter extends Login {

    protected static final String LOGIN_TWITTER_URI = "https://www.shop.example/api/login/twitter";

    public LoginWithTwitter(Map<String, String> bodyParameters) {
        super(bodyParameters);
    }

    @Override
    protected Request buildRequest() {
        return new Request(Verb.POST, LOGIN_TWITTER_URI);
    }
}
