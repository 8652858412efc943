/*
 * Fetches one heist by appending the constructor's id to the heists path, then reads the XML
 * response through HeistParser.readHeistForView.
 */
package com.ls.dailysteals.core.rest.api;

import com.ls.dailysteals.core.rest.resource.heist.Heist;
import com.ls.dailysteals.core.rest.resource.heist.HeistParser;

import org.scribe.model.Request;
import org.scribe.model.Verb;
import org.xmlpull.v1.XmlPullParser;

/**
 * The class to get one Heist from the server
 */
public class GetHeist extends DSRestMethod<Heist> {

    private static final String GET_HEIST_URI = "http://www.shop.example/api/heists/";
    private final String id;

    public GetHeist(String id) {
        this.id = id;
    }

    @Override
    protected Heist parseResponseBody(XmlPullParser helper) throws Exception {
        HeistParser parser = new HeistParser(helper);
        return parser.readHeistForView();
    }

    @Override
    protected Request buildRequest() {
        // The id is concatenated without encoding: id "42" gives a path ending in "heists/42", and
        // a null id would append the text "null".
        return new Request(Verb.GET, GET_HEIST_URI + id);
    }
}
