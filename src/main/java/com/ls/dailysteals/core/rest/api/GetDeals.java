/*
 * Fetches the deal list with a GET request to a fixed URI and hands the XML pull parser to
 * DealParser, which builds the DealCollection. The implicit no-argument superclass constructor is
 * used, so no body or query parameters are supplied here.
 */
package com.ls.dailysteals.core.rest.api;

import com.ls.dailysteals.core.rest.resource.deal.DealCollection;
import com.ls.dailysteals.core.rest.resource.deal.DealParser;

import org.scribe.model.Request;
import org.scribe.model.Verb;
import org.xmlpull.v1.XmlPullParser;

/**
 * A class to get deals from the server.
 */
public class GetDeals extends DSRestMethod<DealCollection> {

    private static final String GET_DEALS_URI = "http://www.shop.example/api/deals/";

    @Override
    protected DealCollection parseResponseBody(XmlPullParser helper) throws Exception {
        DealParser parser = new DealParser(helper);
        return parser.readDealsForView();
    }

    @Override
    protected Request buildRequest() {
        return new Request(Verb.GET, GET_DEALS_URI);
    }
}
