/*
 * Lists the user's stored cards with a signed GET to the secure card endpoint and parses them for
 * display.
 */
package com.ls.dailysteals.core.rest.api;

import com.ls.dailysteals.core.rest.resource.card.CardParser;
import com.ls.dailysteals.core.rest.resource.card.CreditCardCollection;

import org.scribe.model.Request;
import org.scribe.model.Verb;
import org.xmlpull.v1.XmlPullParser;

public class GetCreditCards extends DSRestMethod<CreditCardCollection> {
    /**
     * Same path that AddCreditCard posts to; here it is read with GET, so the credentials go in
     * the query string.
     */
    private static final String GET_CARDS_URI = API_URI_SECURE + "/creditcards/";

    @Override
    protected CreditCardCollection parseResponseBody(XmlPullParser helper) throws Exception {
        CardParser parser = new CardParser(helper);
        return parser.readCardsForView();
    }

    @Override
    protected Request buildRequest() {
        return new Request(Verb.GET, GET_CARDS_URI);
    }

    @Override
    protected boolean requiresAuthorization() {
        return true;
    }
}
