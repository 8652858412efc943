/*
 * Turns an "action" XML response into a ContactUsAction by stepping through parser events by hand
 * instead of using nested read helpers.
 */
package com.ls.dailysteals.core.rest.resource.contactus;

import com.ls.dailysteals.core.rest.resource.ResourceParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ContactUsParser extends ResourceParser {

    public ContactUsParser(XmlPullParser parser) {
        super(parser);
    }

    public ContactUsAction readContactUsAction() throws IOException, XmlPullParserException {
        parser.require(START_TAG, ns, "action");
        ContactUsAction action = new ContactUsAction();
        // Moves past the opening tag so that the loop below stops on the closing "action" tag,
        // which has the same name.
        parser.next();

        while(!"action".equals(parser.getName())) {

            if(parser.getEventType() != START_TAG) {
                parser.next();
                continue;
            }

            String tag = parser.getName();
            // The value is the event right after the start tag; for an empty element such as
            // <message/> that event is the end tag, and getText gives null.
            parser.next();
            String value = parser.getText();

            if (tag.equals("success"))
                action.setSuccess(getBoolean(value));
            else if(tag.equals("message"))
                action.setMessage(value);
        }

        parser.require(END_TAG, ns, "action");
        return action;
    }

    private boolean getBoolean(String string) {
        // "1" counts as true; otherwise Boolean.valueOf applies, so "true" in any letter case is
        // true and anything else, including null, is false.
        return "1".equals(string) ? true : Boolean.valueOf(string);
    }
}
