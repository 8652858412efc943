/*
 * Unsubscribes the user from the email list by POSTing the caller's map as body parameters over
 * HTTPS. The reply is read with the same NewsletterParser.readSubscriptionStatus call that
 * GetSubscriptionStatus uses, so callers get back the resulting status, not a separate action
 * type.
 */
package com.ls.dailysteals.core.rest.api;

import com.ls.dailysteals.core.rest.resource.newsletter.NewsletterParser;
import com.ls.dailysteals.core.rest.resource.newsletter.SubscriptionStatus;

import java.util.Map;

import org.scribe.model.Request;
import org.scribe.model.Verb;
import org.xmlpull.v1.XmlPullParser;

/**
 * Unsubscribe the user from the email list on the server.
 */
public class UnsubscribeFromNewsletter extends DSRestMethod<SubscriptionStatus> {

    private static final String UNSUBSCRIBE_ACTION_URI = "https://www.shop.example/api/account/unsubscribe";

    public UnsubscribeFromNewsletter(Map<String, String> bodyParameters) {
        // The body carries the map, and there is no query string.
        super(bodyParameters, null);
    }

    @Override
    protected SubscriptionStatus parseResponseBody(XmlPullParser helper) throws Exception {
        NewsletterParser parserHelper = new NewsletterParser(helper);
        return parserHelper.readSubscriptionStatus();
    }

    @Override
    protected Request buildRequest() {
        return new Request(Verb.POST, UNSUBSCRIBE_ACTION_URI);
    }

    @Override
    protected boolean requiresAuthorization() {
        // Changes account state, so the request is marked as authorized.
        return true;
    }
}
