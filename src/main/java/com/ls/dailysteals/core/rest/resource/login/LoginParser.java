/*
 * Reads action XML responses for login and registration into LoginAction or RegisterAction. Both
 * readers read the wrongpassword attribute, then walk the children: success sets the success and
 * email-needed flags, message and authtoken set text, and user contributes only its id. Unknown
 * children are skipped. The registration reader also accepts input_validation.
 */
package com.ls.dailysteals.core.rest.resource.login;

import com.ls.dailysteals.core.rest.resource.ResourceParser;
import com.ls.dailysteals.core.rest.resource.element.InputValidation;
import com.ls.dailysteals.core.rest.resource.element.Success;
import com.ls.dailysteals.core.rest.resource.element.User;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LoginParser extends ResourceParser {
    public LoginParser(XmlPullParser parser) {
        super(parser);
    }

    public LoginAction readLoginAction() throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "action");
        LoginAction entry = new LoginAction();

        // Attributes are only readable while the parser is on the start tag, so this must happen
        // before the loop advances.
        boolean wrongPassword = readBooleanAttribute("wrongpassword");
        entry.setWrongPassword(wrongPassword);

        // Nested children are consumed fully by their readers or by skip, so the loop ends on the
        // closing action tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;

            String name = parser.getName();
            if (name.equals("success")) {
                Success success = readSuccess();
                // The Success element is not kept; its two flags are copied onto the action.
                entry.setSuccess(success.value());
                entry.setEmailNeeded(success.isEmailNeeded());
            } else if (name.equals("message")) {
                entry.setMessage(readTextValue("message"));
            } else if (name.equals("user")) {
                User user = readUser();
                // Only the user's id is kept; the rest of the User object is discarded.
                entry.setUserId(user.getId());
            } else if (name.equals("authtoken")) {
                entry.setAuthToken(readTextValue("authtoken"));
            } else {
                skip(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, ns, "action");
        return entry;
    }

    /**
     * Same flow as readLoginAction, with one addition: input_validation children are parsed and
     * attached.
     */
    public RegisterAction readRegisterAction() throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "action");
        RegisterAction entry = new RegisterAction();

        boolean wrongPassword = readBooleanAttribute("wrongpassword");
        entry.setWrongPassword(wrongPassword);

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;

            String name = parser.getName();
            if (name.equals("success")) {
                Success success = readSuccess();
                entry.setSuccess(success.value());
                entry.setEmailNeeded(success.isEmailNeeded());
            } else if (name.equals("message")) {
                entry.setMessage(readTextValue("message"));
            } else if (name.equals("input_validation")) {
                InputValidation validation = readValidation();
                entry.setValidation(validation);
            } else if (name.equals("user")) {
                User user = readUser();
                entry.setUserId(user.getId());
            } else if (name.equals("authtoken")) {
                entry.setAuthToken(readTextValue("authtoken"));
            } else {
                skip(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, ns, "action");
        return entry;
    }
}
