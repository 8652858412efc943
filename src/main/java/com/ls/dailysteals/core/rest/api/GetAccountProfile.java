/*
 * Fetches the signed-in user's profile with a POST that carries only the credentials, and parses
 * it into an AccountProfile.
 */
package com.ls.dailysteals.core.rest.api;

import android.util.Log;

import com.ls.dailysteals.core.rest.resource.profile.AccountProfile;
import com.ls.dailysteals.core.rest.resource.profile.ProfileParser;

import java.io.IOException;
import java.util.Map;

import org.scribe.model.Request;
import org.scribe.model.Verb;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetAccountProfile extends DSRestMethod<AccountProfile> {

    private static final String GET_ACCOUNT_PROFILE_URI = API_URI + "/account/";

    public GetAccountProfile() {
        this(null, null);
    }

    /**
     * The protected constructor lets subclasses send extra parameters while keeping this endpoint
     * and parsing.
     */
    protected GetAccountProfile(Map<String, String> bodyParams, Map<String, String> queryStringParams) {
        super(bodyParams, queryStringParams);
    }

    @Override
    protected AccountProfile parseResponseBody(XmlPullParser helper) throws Exception {
        ProfileParser parser = new ProfileParser(helper);
        AccountProfile accountProfile = null;

        // XML and I/O errors are logged and not rethrown, so a malformed profile reaches
        // buildResult as status 200 with a null resource instead of UNKNOWN_ERROR; other
        // exceptions still propagate.
        try {
            accountProfile = parser.readAccountProfile();
        } catch (XmlPullParserException e) {
            Log.e(GetAccountProfile.class.getSimpleName(), "parse", e);
        } catch (IOException e) {
            Log.e(GetAccountProfile.class.getSimpleName(), "parse", e);
        }
        return accountProfile;
    }

    @Override
    protected Request buildRequest() {
        return new Request(Verb.POST, GET_ACCOUNT_PROFILE_URI);
    }

    @Override
    protected boolean requiresAuthorization() {
        return true;
    }

}
