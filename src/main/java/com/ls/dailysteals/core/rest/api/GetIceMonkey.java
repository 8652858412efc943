/*
 * Fetches the ice monkey item with a plain GET request and reads the XML into an IceMonkey through
 * IceMonkeyParser.readIceMonkeyForView.
 */
package com.ls.dailysteals.core.rest.api;

import com.ls.dailysteals.core.rest.resource.icemonkey.IceMonkey;
import com.ls.dailysteals.core.rest.resource.icemonkey.IceMonkeyParser;

import org.scribe.model.Request;
import org.scribe.model.Verb;
import org.xmlpull.v1.XmlPullParser;

/**
 * A class to get ice monkey from server
 */
public class GetIceMonkey extends DSRestMethod<IceMonkey> {

    /**
     * This endpoint lives on a separate partner host, not on the shop host that the other request
     * classes use.
     */
    private static final String GET_ICE_MONKEY_URI = "http://api.partner.example/deals/im/";

    @Override
    protected IceMonkey parseResponseBody(XmlPullParser helper) throws Exception {
        IceMonkeyParser parser = new IceMonkeyParser(helper);
        return parser.readIceMonkeyForView();
    }

    @Override
    protected Request buildRequest() {
        return new Request(Verb.GET, GET_ICE_MONKEY_URI);
    }
}
