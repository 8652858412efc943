/*
 * Updates the user's profile by POSTing the caller's map as body parameters to the account update
 * endpoint over HTTPS. ProfileParser.readAccountProfileAction reads the reply into an
 * AccountProfileAction. The request is flagged as needing authorization.
 */
package com.ls.dailysteals.core.rest.api;

import com.ls.dailysteals.core.rest.resource.profile.AccountProfileAction;
import com.ls.dailysteals.core.rest.resource.profile.ProfileParser;

import java.util.Map;

import org.scribe.model.Request;
import org.scribe.model.Verb;
import org.xmlpull.v1.XmlPullParser;

/**
 * Updates user information on the server.
 */
public class UpdateAccountProfile extends DSRestMethod<AccountProfileAction> {

    private static final String UPDATE_ACCOUNT_PROFILE_URI = "https://www.shop.example/api/account/update";

    public UpdateAccountProfile(Map<String, String> bodyParameters) {
        // The profile fields go in the body, and the query-string slot is null.
        super(bodyParameters, null);
    }

    @Override
    protected AccountProfileAction parseResponseBody(XmlPullParser helper) throws Exception {
        ProfileParser parser = new ProfileParser(helper);
        return parser.readAccountProfileAction();
    }

    @Override
    protected Request buildRequest() {
        return new Request(Verb.POST, UPDATE_ACCOUNT_PROFILE_URI);
    }

    @Override
    protected boolean requiresAuthorization() {
        // Editing a profile needs the user's authorization.
        return true;
    }
}
