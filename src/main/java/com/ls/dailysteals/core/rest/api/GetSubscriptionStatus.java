/*
 * Reads the user's newsletter subscription status with an HTTPS GET request and parses it through
 * NewsletterParser.readSubscriptionStatus. The caller's map is sent as query-string parameters.
 * The request is flagged as needing authorization.
 */
package com.ls.dailysteals.core.rest.api;

import com.ls.dailysteals.core.rest.resource.newsletter.NewsletterParser;
import com.ls.dailysteals.core.rest.resource.newsletter.SubscriptionStatus;

import java.util.Map;

import org.scribe.model.Request;
import org.scribe.model.Verb;
import org.xmlpull.v1.XmlPullParser;

/**
 * A class to get the subscription status of the user
 */
public class GetSubscriptionStatus extends DSRestMethod<SubscriptionStatus> {

    private static final String GET_SUBSCRIPTION_STATUS_URI = "https://www.shop.example/api/account/subscription";

    public GetSubscriptionStatus(Map<String, String> queryStringParams) {
        // The body slot is left null, so the map goes in the second, query-string slot.
        super(null, queryStringParams);
    }

    @Override
    protected SubscriptionStatus parseResponseBody(XmlPullParser helper) throws Exception {
        NewsletterParser parser = new NewsletterParser(helper);
        return parser.readSubscriptionStatus();
    }

    @Override
    protected Request buildRequest() {
        return new Request(Verb.GET, GET_SUBSCRIPTION_STATUS_URI);
    }

    @Override
    protected boolean requiresAuthorization() {
        // Status is per account, so the request is marked as needing authorization.
        return true;
    }
}
