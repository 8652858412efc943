/*
 * Posts new card details to the card endpoint with the signed-in user's credentials and parses the
 * reply into a CreditCard. The caller's map is sent as form body parameters, followed by authtoken
 * and userid.
 */
package com.ls.dailysteals.core.rest.api;

import com.ls.dailysteals.core.rest.resource.card.CardParser;
import com.ls.dailysteals.core.rest.resource.card.CreditCard;

import java.util.Map;

import org.scribe.model.Request;
import org.scribe.model.Verb;
import org.xmlpull.v1.XmlPullParser;

public class AddCreditCard extends DSRestMethod<CreditCard> {
    /**
     * Same path that GetCreditCards reads with GET; here it is posted to.
     */
    private static final String ADD_CARD_URI = API_URI_SECURE + "/creditcards/";

    public AddCreditCard(Map<String, String> bodyParameters) {
        super(bodyParameters, null);
    }

    @Override
    protected CreditCard parseResponseBody(XmlPullParser helper) throws Exception {
        CardParser parser = new CardParser(helper);
        return parser.readCardForView();
    }

    @Override
    protected Request buildRequest() {
        return new Request(Verb.POST, ADD_CARD_URI);
    }

    @Override
    protected boolean requiresAuthorization() {
        return true;
    }
}
