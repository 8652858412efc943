package com.ls.dailysteals.core.rest.resource.newsletter;

import com.ls.dailysteals.core.rest.resource.ResourceParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 *XML parser class specific to {@link SubscribeAction Newsletter} resource
 */
public class NewsletterParser extends ResourceParser {

    /**
     * The parser is expected to be positioned by the caller before each read method is called.
     */
    public NewsletterParser(XmlPullParser parser) {
        super(parser);
    }

    /**
     * <p>Sample xml based on which parsing is performed for this resource
     * <pre> 
     * {@code <?xml version="1.0" encoding="UTF-8"?>
     * <action>
     *   <success>1</success>
     *   <subscription>
     *      <subscribed>1</subscribed>
     *      <status>subscribed</status>
     *   </subscription>
     *</action>}
     * </pre>
     * </p>
     * 
     *@return {@link SubscribeAction SubscribeAction} object
     */
    public SubscribeAction readSubscribeAction() throws IOException, XmlPullParserException {

        SubscribeAction subAction = new SubscribeAction();

        parser.require(XmlPullParser.START_TAG, ns, "action");
        parser.next();
        // The loop ends at the first event named "action", which is the closing tag because the
        // opening one was already passed; text events have a null name and keep the loop going.
        while (!"action".equals(parser.getName())) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                parser.next();
                continue;
            }
            String tag = parser.getName();
            // Steps onto the element's text, so getText() yields its content, or null when the
            // element is empty and the next event is its end tag. A subscription is read from its
            // own start tag.
            if (!tag.equals("subscription"))
                parser.next();
            String value = parser.getText();
            if (tag.equals("success")) {
                boolean success = getBoolean(value);
                subAction.setSuccess(success);
            }else if(tag.equals("subscription")){
                // readSubscriptionStatus leaves the parser on the closing subscription tag; the
                // loop then skips it as a non-start event.
                SubscriptionStatus subscriptionStatus = readSubscriptionStatus();
                subAction.setSubscriptionStatus(subscriptionStatus);
            }
        }
        parser.require(XmlPullParser.END_TAG, ns, "action");
        return subAction;
    }

    /**
     * <P>Based on <code>subscription</code> tag. See sample XML
     * <pre>
     * {@code <subscription>
     *      <subscribed>1</subscribed>
     *      <status>subscribed</status>
     *   </subscription>}
     * </pre>
     * XML parsing for {@link SubscriptionStatus} resource is done {@linkplain #readSubscriptionStatus() here}
     * <P>
     * @return object represented by {@link SubscriptionStatus} class
     * @throws IOException
     * @throws XmlPullParserException
     */
    public SubscriptionStatus readSubscriptionStatus() throws IOException ,XmlPullParserException{

        SubscriptionStatus subscriptionStatus = new SubscriptionStatus();

        parser.require(XmlPullParser.START_TAG, ns, "subscription");
        parser.next();
        while(!"subscription".equals(parser.getName())){
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                parser.next();
                continue;
            }
            String tag = parser.getName();
            parser.next();
            String value = parser.getText();
            if (tag.equals("subscribed")) {
                boolean subscribed = getBoolean(value);
                subscriptionStatus.setSubscribed(subscribed);
            }else if(tag.equals("status")){
                subscriptionStatus.setStatus(value);
            }
        }
        // Holds because the loop stops only on an event named "subscription", and the opening tag
        // was consumed before the loop.
        parser.require(XmlPullParser.END_TAG, ns, "subscription");
        return subscriptionStatus;
    }

    /**
     * Accepts "1" or any casing of "true"; null, "0" and other text give false.
     */
    private boolean getBoolean(String value) {
        boolean result;
        if ("1".equals(value)) {
            result = true;
        } else {
            result = Boolean.valueOf(value);
        }
        return result;
    }
}
