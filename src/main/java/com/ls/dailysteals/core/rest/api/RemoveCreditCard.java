/*
 * Removes a stored credit card by POSTing to a path that embeds the card id, with the caller's map
 * as body parameters. CardParser.readRemoveAction reads the reply as a generic Action. The request
 * is flagged as needing authorization.
 */
package com.ls.dailysteals.core.rest.api;

import com.ls.dailysteals.core.rest.resource.action.Action;
import com.ls.dailysteals.core.rest.resource.card.CardParser;

import java.util.Map;

import org.scribe.model.Request;
import org.scribe.model.Verb;
import org.xmlpull.v1.XmlPullParser;

/**
 * Remove user credit card information.
 */
public class RemoveCreditCard extends DSRestMethod<Action> {

    /**
     * buildRequest fills %s with the card id: id "7" gives a path ending in
     * "creditcards/7/remove".
     */
    private static final String REMOVE_CARD_URI = "https://www.shop.example/api/creditcards/%s/remove";

    private String id;

    public RemoveCreditCard(String id, Map<String, String> bodyParameters) {
        super(bodyParameters, null);
        this.id = id;
    }

    @Override
    protected Action parseResponseBody(XmlPullParser helper) throws Exception {
        CardParser parser = new CardParser(helper);
        return parser.readRemoveAction();
    }

    @Override
    protected Request buildRequest() {
        // String.format inserts the id as is, without encoding, and a null id becomes "null".
        return new Request(Verb.POST, String.format(REMOVE_CARD_URI, id));
    }

    @Override
    protected boolean requiresAuthorization() {
        return true;
    }
}
