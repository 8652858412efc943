package com.ls.dailysteals.core.rest.resource.orders;

import android.util.Log;

import com.ls.dailysteals.core.rest.resource.ResourceParser;
import com.ls.dailysteals.core.rest.resource.element.Success;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * XML parser class specific to Return resource
 *
 */
public class ReturnParser extends ResourceParser {

    private static final String TAG = ReturnParser.class.getName();

    public ReturnParser(XmlPullParser parser) {
        super(parser);
    }

    /**
     * Reads {@link ReturnAction Return action}.
     * See this return in action xml
     * <pre>
     * {@code XML for this action
     *  <action>
     *   <success>1</success>
     *   <return id="12657"/>
     * </action>
     * OR
     * <action>
     *      <success>0</success>
     *      <message>
     *          <faultstring>Order not found</faultstring>
     *      </message>
     * </action>}
     * </pre>
     * @return <br>{@link ReturnAction} object<br>
     * @throws XmlPullParserException
     * @throws IOException
     * @see ResourceParser
     */
    public ReturnAction readReturnAction() throws XmlPullParserException, IOException {

        ReturnAction entry = new ReturnAction();

        int event = parser.getEventType();

        while (event != XmlPullParser.END_DOCUMENT) {
            String name = parser.getName();
            // Logs every event, including text events, where the name is null.
            Log.e(TAG, parser.getName() + " : " + parser.getText());
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                event = parser.next();
                continue;
            }
            // Safe from null here because only start tags reach this point, and they always have a
            // name.
            if (name.equals("success")) {
                Success success = readSuccessTag();
                entry.setSuccess(success.value());
            } else if (name.equals("order")) {
                String value = parser.getAttributeValue(null, "id");
                entry.setOrderId(value);
            } else if (name.equals("return")) {
                String value = parser.getAttributeValue(null, "id");
                entry.setReturnId(value);
            } else if (name.equals("message")) {
                // Takes the text right after the message start; when it wraps an element, as with
                // faultstring, the text is that element's, past any whitespace before it.
                parser.next();
                if (parser.getEventType() == XmlPullParser.TEXT && parser.isWhitespace())
                    parser.nextTag();
                if (parser.getEventType() == XmlPullParser.START_TAG)
                    parser.next();
                String messageReturn = parser.getText();
                entry.setMessageReturn(messageReturn);
            }
            event = parser.next();
        }
        // A return id marks success even when the success element said 0 or was missing.
        if (entry.getReturnId() != null)
            entry.setSuccess(true);
        return entry;
    }
}
