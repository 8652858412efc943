/*
 * Fetches one deal's details with an unsigned GET to the deals path followed by the deal's id, and
 * parses them into DealDetailsV1.
 */
package com.ls.dailysteals.core.rest.api;

import com.ls.dailysteals.core.rest.resource.deal.DealDetailsV1;
import com.ls.dailysteals.core.rest.resource.deal.DealParser;

import org.scribe.model.Request;
import org.scribe.model.Verb;
import org.xmlpull.v1.XmlPullParser;

public class GetDeal extends DSRestMethod<DealDetailsV1> {

    private static final String GET_DEALS_URI = API_URI + "/deals/";
    private final String id;

    public GetDeal(String id) {
        // Stored as given and appended to the path when the request is built.
        this.id = id;
    }

    @Override
    protected DealDetailsV1 parseResponseBody(XmlPullParser helper) throws Exception {
        DealParser parser = new DealParser(helper);
        return parser.readDealDetails();
    }

    @Override
    protected Request buildRequest() {
        return new Request(Verb.GET, GET_DEALS_URI + id);
    }
}
