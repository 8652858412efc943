/*
 * Reads order responses from the parser held by the ResourceParser base. readOrders hands that
 * parser to an OrdersParseHelper, which reads on to the end of the document and collects every
 * order. readPlaceOrderAction reads one action element child by child, using inherited readers for
 * shared elements.
 */
package com.ls.dailysteals.core.rest.resource.orders;

import com.ls.dailysteals.core.rest.resource.ResourceParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * XML parser class specific to Order-related resources
 */
public class OrderParser extends ResourceParser {

    public OrderParser(XmlPullParser parser) {
        super(parser);
    }

    /**
     * @see OrdersParseHelper
     */
    public OrdersCollection readOrders() throws XmlPullParserException ,IOException{

        // execute must run before getOrdersHolder, because the collection is only created inside
        // execute; it reads up to END_DOCUMENT, so the parser is used up afterwards.
        OrdersParseHelper ordersParseHelper = new OrdersParseHelper(parser);
        ordersParseHelper.execute();

        return ordersParseHelper.getOrdersHolder();

    }

    /** Reads <code>action</code> tag
     * Sample xml
     * <pre>
     *  {@code <?xml version="1.0" encoding="UTF-8"?>
     *  <action>
     *  <success>1</success>
     * </action>}
     * </pre>
     * @return <br>{@link PlaceOrderAction}<br>
     * @throws XmlPullParserException
     * @throws IOException
     * @see ResourceParser
     */
    public PlaceOrderAction readPlaceOrderAction()throws XmlPullParserException, IOException {

        PlaceOrderAction action = new PlaceOrderAction();

        parser.require(XmlPullParser.START_TAG, ns, "action");
        // Each read helper must leave the parser on its child's end tag, so that the next call
        // moves past it. Only the end tag of action ends the loop, and require then checks that it
        // is action. Unknown children go to skip, so their inner end tags cannot end the loop
        // early.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if(name.equals("success")){
                action.setSuccess(readSuccess().value());
            }
            else if(name.equals("transactionId")){
                String transactionId = readTransactionId();
                action.setTransactionId(transactionId);
            }
            else if(name.equals("message")){
                action.setMessage(readMessage());
            }
            else if(name.equals("input_validation")){
                action.setInputValidation(readValidation());
            }
            else{
                skip(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, ns, "action");
        return action;
    }

    private String readTransactionId() throws IOException, XmlPullParserException {
        String transactionId;
        parser.require(XmlPullParser.START_TAG, ns, "transactionId");
        // readText has to stop on this element's end tag, or the require below throws.
        transactionId = readText();
        parser.require(XmlPullParser.END_TAG, ns, "transactionId");
        return transactionId;
    }
}
