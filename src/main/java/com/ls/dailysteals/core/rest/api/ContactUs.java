/*
 * Sends the contact form as a POST of the caller's map and parses the reply into a
 * ContactUsAction. requiresAuthorization returns false, the same as the inherited default, so no
 * user credentials are added to the body.
 */
package com.ls.dailysteals.core.rest.api;

import com.ls.dailysteals.core.rest.resource.contactus.ContactUsAction;
import com.ls.dailysteals.core.rest.resource.contactus.ContactUsParser;

import java.util.Map;

import org.scribe.model.Request;
import org.scribe.model.Verb;
import org.xmlpull.v1.XmlPullParser;

public class ContactUs extends DSRestMethod<ContactUsAction> {
    /**
     * Built on the plain API base constant, not API_URI_SECURE as the card calls are.
     */
    private static final String CONTACT_US_URI = API_URI + "/contactus";

    public ContactUs(Map<String, String> bodyParameters) {
        super(bodyParameters, null);
    }

    @Override
    protected ContactUsAction parseResponseBody(XmlPullParser helper) throws Exception {
        ContactUsParser contactUsParser = new ContactUsParser(helper);
        return contactUsParser.readContactUsAction();
    }

    @Override
    protected Request buildRequest() {
        return new Request(Verb.POST, CONTACT_US_URI);
    }

    @Override
    protected boolean requiresAuthorization() {
        return false;
    }
}
