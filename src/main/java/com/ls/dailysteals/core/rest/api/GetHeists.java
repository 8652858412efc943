/*
 * Fetches the heist list from the same base path GetHeist uses, but with no id appended. The XML
 * response becomes a HeistCollection through HeistParser.readHeists. No parameters are supplied,
 * and the authorization check stays at the superclass default.
 */
package com.ls.dailysteals.core.rest.api;

import com.ls.dailysteals.core.rest.resource.heist.HeistCollection;
import com.ls.dailysteals.core.rest.resource.heist.HeistParser;

import org.scribe.model.Request;
import org.scribe.model.Verb;
import org.xmlpull.v1.XmlPullParser;

/**
 * A class to get all heists from the server
 */
public class GetHeists extends DSRestMethod<HeistCollection> {

    private static final String GET_HEISTS_URI = "http://www.shop.example/api/heists/";

    @Override
    protected HeistCollection parseResponseBody(XmlPullParser helper) throws Exception {
        HeistParser parser = new HeistParser(helper);
        return parser.readHeists();
    }

    @Override
    protected Request buildRequest() {
        return new Request(Verb.GET, GET_HEISTS_URI);
    }
}
