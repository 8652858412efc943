package com.ls.dailysteals.core.rest.api;

import java.util.Map;

/**
 * A class to get the account profile while signing in, without authorization.
 */
public class GetSignInProfile extends GetAccountProfile {

    public GetSignInProfile(Map<String, String> bodyParameters) {
        super(bodyParameters, null);
    }

    @Override
    protected boolean requiresAuthorization() {
        return false;
    }
}
