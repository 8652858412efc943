/*
 * Parses account-related server responses with one shared XmlPullParser. readAccountProfileAction
 * reads success and message and hands an account element to readAccountProfile.
 * readRestorePasswordAction reads success and message, and readAddress reads a structured address
 * element. The action and account readers walk events until they reach any event named after their
 * wrapping element, rather than tracking depth. They take the event right after each start tag as
 * that field's text. Small helpers turn the text into booleans, genders, dates and birthday
 * milliseconds, returning fallbacks instead of throwing.
 */
package com.ls.dailysteals.core.rest.resource.profile;

import android.text.TextUtils;

import com.ls.dailysteals.core.rest.resource.ResourceParser;
import com.ls.dailysteals.core.rest.resource.element.Address;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ProfileParser extends ResourceParser {

    public ProfileParser(XmlPullParser parser) {
        super(parser);
    }

    /**
     * There is no require check on entry. The method steps once past the current event, then loops
     * until it meets an event named action, normally the closing tag. For each start tag it
     * advances once and calls getText, so the value is taken from the event that follows the tag.
     */
    public AccountProfileAction readAccountProfileAction() throws IOException, XmlPullParserException {
        AccountProfileAction profileAction = new AccountProfileAction();
        String tag;
        String text;

        parser.next();
        // The cursor advances here only in the non-start branch. After a start tag it is left on
        // the text event, which the next pass steps over.
        while (!"action".equals(parser.getName())) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                parser.next();
                continue;
            }

            tag = parser.getName();
            parser.next(); // move cursor at text
            text = parser.getText();

            if (tag.equals("success")) {
                profileAction.setSuccess(getBoolean(text));
            } else if (tag.equals("message")) {
                profileAction.setMessage(text);
            } else if (tag.equals("account")) {
                // readAccountProfile returns with the cursor on the account end tag. That event is
                // not a start tag, so this loop steps past it on the next pass.
                profileAction.setAccountProfile(readAccountProfile());
            }
        }
        return profileAction;
    }

    /**
     * Stops at the next event named account, using the same name-match rule as the action reader.
     * Tags not listed here are stepped over without being read.
     */
    public AccountProfile readAccountProfile() throws IOException, XmlPullParserException {
        AccountProfile profile = new AccountProfile();
        String tag;
        String text;

        parser.next();
        while (!"account".equals(parser.getName())) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                parser.next();
                continue;
            }

            tag = parser.getName();
            parser.next(); // move cursor at text
            text = parser.getText();

            if (tag.equals("email")) {
                profile.setEmail(text);
            } else if (tag.equals("firstName")) {
                profile.setFirstName(text);
            } else if (tag.equals("lastName")) {
                profile.setLastName(text);
            } else if (tag.equals("isMale")) {
                // getBoolean decides the gender: "1" or "true" gives Male, and any other text,
                // including none, gives Female.
                profile.setGender(readGender(text));
            } else if (tag.equals("address1")) {
                // Address fields are written into the object returned by getAddress(); no new
                // Address is built here.
                profile.getAddress().setLine1(text);
            } else if (tag.equals("address2")) {
                profile.getAddress().setLine2(text);
            } else if (tag.equals("phone")) {
                profile.getAddress().setPhone(text);
            } else if (tag.equals("zipcode")) {
                profile.getAddress().setZipcode(text);
            } else if (tag.equals("city")) {
                profile.getAddress().setCity(text);
            } else if (tag.equals("state")) {
                profile.getAddress().setState(text);
            } else if (tag.equals("birthday")) {
                profile.setBirthday(readBirthday(text));
            } else if (tag.equals("created")) {
                // created and last_session are parsed by getLong as millisecond counts, so a
                // non-numeric value becomes new Date(0).
                profile.setCreated(getDate(text));
            } else if (tag.equals("last_session")) {
                profile.setLastSession(getDate(text));
            }
        }

        return profile;
    }

    /**
     * Unlike the two readers above, this one requires the cursor to start on the action start tag.
     * After the loop it checks that the cursor stopped on the action end tag.
     */
    public RestorePasswordAction readRestorePasswordAction() throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "action");
        RestorePasswordAction action = new RestorePasswordAction();

        String tag;
        String text;

        parser.next();
        while (!"action".equals(parser.getName())) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                parser.next();
                continue;
            }

            tag = parser.getName();
            parser.next(); // move cursor at text
            text = parser.getText();

            if (tag.equals("success")) {
                action.setSuccess(getBoolean(text));
            } else if (tag.equals("message")) {
                action.setMessage(text);
            }
        }

        parser.require(XmlPullParser.END_TAG, ns, "action");

        return action;
    }

    /**
     * Each field is read with readText, unknown children go to skip, and the loop ends on
     * address's own end tag, checked by require.
     */
    protected Address readAddress() throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "address");
        Address address = new Address();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String tag = parser.getName();
            if ("name".equals(tag)) {
                address.setName(readText());
            } else if ("line1".equals(tag)) {
                address.setLine1(readText());
            } else if ("line2".equals(tag)) {
                address.setLine2(readText());
            } else if ("state".equals(tag)) {
                address.setState(readText());
            } else if ("city".equals(tag)) {
                address.setCity(readText());
            } else if ("zipcode".equals(tag)) {
                address.setZipcode(readText());
            } else if ("country".equals(tag)) {
                address.setCountry(readText());
            } else if ("phone".equals(tag)) {
                address.setPhone(readText());
            } else if ("mobile_phone".equals(tag)) {
                address.setMobilePhone(readText());
            } else {
                skip(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, ns, "address");
        return address;
    }

    private Date getDate(String text) {
        return new Date(getLong(text));
    }

    /**
     * Null or unparsable text returns 0 instead of throwing. For example, "12x" raises
     * NumberFormatException and gives 0.
     */
    private long getLong(String text) {
        long result = 0;
        if (text != null) {
            try {
                result = Long.valueOf(text).longValue();
            } catch (NumberFormatException e) {
                result = 0;
            }
        }
        return result;
    }

    private boolean getBoolean(String text) {
        // "1" is accepted as true besides "true"
        if ("1".equals(text)) {
            return true;
        }
        // Boolean.valueOf returns true only for "true" in any letter case, and false for null.
        return Boolean.valueOf(text);
    }

    private AccountProfile.Gender readGender(String text) {

        AccountProfile.Gender gender;

        boolean isMale = getBoolean(text);
        if (isMale) {
            gender = AccountProfile.Gender.Male;
        } else {
            gender = AccountProfile.Gender.Female;
        }
        return gender;
    }

    /**
     * Parses the text with the pattern MM/dd/yyyy in the US locale and returns epoch milliseconds
     * in the default time zone. Null or empty text returns 0. Text that fails to parse also
     * returns 0, after its stack trace is printed.
     */
    private long readBirthday(String text) {
        if (!TextUtils.isEmpty(text)) {
            String format = "MM/dd/yyyy";
            SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.US);
            Date date;
            try {
                date = formatter.parse(text);
                return date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }
}
