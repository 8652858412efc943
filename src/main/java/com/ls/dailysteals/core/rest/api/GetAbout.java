/*
 * Downloads the static About XML file with an unsigned GET and reads it through TextDataParser.
 */
package com.ls.dailysteals.core.rest.api;

import com.ls.dailysteals.core.rest.resource.text.About;
import com.ls.dailysteals.core.rest.resource.text.TextDataParser;

import org.scribe.model.Request;
import org.scribe.model.Verb;
import org.xmlpull.v1.XmlPullParser;

public class GetAbout extends DSRestMethod<About> {
    /**
     * Built on the data base URI rather than the API base.
     */
    private static final String GET_ABOUT_URI = DATA_URI + "/about.xml";

    @Override
    protected About parseResponseBody(XmlPullParser helper) throws Exception {
        TextDataParser parser = new TextDataParser(helper);
        return parser.readAbout();
    }

    @Override
    protected Request buildRequest() {
        return new Request(Verb.GET, GET_ABOUT_URI);
    }
}
