/*
 * Subscribes the user to the email list by POSTing the caller's map as body parameters over HTTPS.
 * NewsletterParser.readSubscribeAction reads the reply into a SubscribeAction. The request is
 * flagged as needing authorization.
 */
package com.ls.dailysteals.core.rest.api;

import com.ls.dailysteals.core.rest.resource.newsletter.NewsletterParser;
import com.ls.dailysteals.core.rest.resource.newsletter.SubscribeAction;

import java.util.Map;

import org.scribe.model.Request;
import org.scribe.model.Verb;
import org.xmlpull.v1.XmlPullParser;

/**
 * Subscribe the user to the email list on the server.
 */
public class SubscribeToNewsletter extends DSRestMethod<SubscribeAction> {

    private static final String SUBSCRIBE_ACTION_URI = "https://www.shop.example/api/account/subscribe";

    public SubscribeToNewsletter(Map<String, String> bodyParameters) {
        // The subscription fields go in the body, and the query-string slot is null.
        super(bodyParameters, null);
    }

    @Override
    protected SubscribeAction parseResponseBody(XmlPullParser helper) throws Exception {
        NewsletterParser parser = new NewsletterParser(helper);
        return parser.readSubscribeAction();
    }

    @Override
    protected Request buildRequest() {
        return new Request(Verb.POST, SUBSCRIBE_ACTION_URI);
    }

    @Override
    protected boolean requiresAuthorization() {
        // Subscribing changes account state, so the request is marked as authorized.
        return true;
    }
}
