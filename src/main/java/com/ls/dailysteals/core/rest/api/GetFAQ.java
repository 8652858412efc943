/*
 * Fetches the FAQ text as XML with a GET request to a fixed URI and reads it into an FAQ object
 * through TextDataParser.readFAQ. No parameters are supplied, and the authorization check is left
 * to the superclass default.
 */
package com.ls.dailysteals.core.rest.api;

import com.ls.dailysteals.core.rest.resource.text.FAQ;
import com.ls.dailysteals.core.rest.resource.text.TextDataParser;

import org.scribe.model.Request;
import org.scribe.model.Verb;
import org.xmlpull.v1.XmlPullParser;

/**
 * A class to get the FAQ data
 */
public class GetFAQ extends DSRestMethod<FAQ> {

    private static final String GET_FAQ_URI = "http://www.shop.example/mobile/faq.xml";

    @Override
    protected FAQ parseResponseBody(XmlPullParser helper) throws Exception {
        TextDataParser parser = new TextDataParser(helper);
        return parser.readFAQ();
    }

    @Override
    protected Request buildRequest() {
        return new Request(Verb.GET, GET_FAQ_URI);
    }
}
