/*
 * Parser for the view of an ice monkey; it reads a heist element with the lighter view reader and
 * wraps the result as an IceMonkey.
 */
package com.ls.dailysteals.core.rest.resource.icemonkey;

import com.ls.dailysteals.core.rest.resource.heist.Heist;
import com.ls.dailysteals.core.rest.resource.heist.HeistParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IceMonkeyParser extends HeistParser {
    public IceMonkeyParser(XmlPullParser parser) {
        super(parser);
    }

    /**
     * Only deals, timer and id are filled, because readHeistForView skips all other fields.
     */
    public IceMonkey readIceMonkeyForView() throws IOException, XmlPullParserException {
        Heist heist = readHeistForView();
        return new IceMonkey(heist);
    }
}
