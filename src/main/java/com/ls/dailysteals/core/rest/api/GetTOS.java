/*
 * Fetches the terms-of-service text as XML with a GET request to a fixed URI and reads it into a
 * TOS object through TextDataParser.readTOS. No parameters are supplied, and the authorization
 * check is left to the superclass default.
 */
package com.ls.dailysteals.core.rest.api;

import com.ls.dailysteals.core.rest.resource.text.TOS;
import com.ls.dailysteals.core.rest.resource.text.TextDataParser;

import org.scribe.model.Request;
import org.scribe.model.Verb;
import org.xmlpull.v1.XmlPullParser;

/**
 * A class to get the TOS data
 */
public class GetTOS extends DSRestMethod<TOS> {

    private static final String GET_TOS_URI = "http://www.shop.example/mobile/tos.xml";

    @Override
    protected TOS parseResponseBody(XmlPullParser helper) throws Exception {
        TextDataParser parser = new TextDataParser(helper);
        return parser.readTOS();
    }

    @Override
    protected Request buildRequest() {
        return new Request(Verb.GET, GET_TOS_URI);
    }
}
