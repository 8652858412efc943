package com.ls.dailysteals.core.rest.resource.orders;

import com.ls.dailysteals.core.rest.resource.element.Address;
import com.ls.dailysteals.core.rest.resource.element.BillingInfo;
import com.ls.dailysteals.util.Utils;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class specific to parsing XML data of Orders.
 * Sample xml
 * <pre>
 * {@code <?xml version="1.0" encoding="UTF-8"?>
 * <orders>
 *   <order id="10000001">
 *     <date>Jan 1, 2000</date>
 *     <status>open</status>
 *     <site>Example Shop</site>
 *     <amount>28.42</amount>
 *     <shipping_method>Other Shipping Method</shipping_method>
 *     <tracking></tracking>
 *     <item>
 *       <icon>http://images.example/files/product_photos/1/photo1.jpg</icon>
 *       <title>Bento Box Lunch - For Two</title>
 *       <options>(Green, 6 Bento Boxes, and 4 Utensils)</options>
 *       <units>1</units>
 *       <amount>28.42</amount>
 *     </item>
 *     <billing_information>
 *       <products_total>1</products_total>
 *       <shipping>0.00</shipping>
 *       <subtotal>70.95</subtotal>
 *       <discount>0.00</discount>
 *       <sales_tax>4.40</sales_tax>
 *       <total>75.35</total>
 *     </billing_information>
 *     <billing_address>
 *       <name>Jane Doe</name>
 *       <line1>100 Example St</line1>
 *       <line2></line2>
 *       <state>CA</state>
 *       <city>Exampletown</city>
 *       <zipcode>00000</zipcode>
 *       <country>United States</country>
 *       <phone>5550100000</phone>
 *       <mobile_phone></mobile_phone>
 *     </billing_address>
 *     <shipping_address>
 *       <name>Jane Doe</name>
 *       <line1>100 Example St</line1>
 *       <line2></line2>
 *       <state>CA</state>
 *       <city>Exampletown</city>
 *       <zipcode></zipcode>
 *       <country>United States</country>
 *       <phone>5550100000</phone>
 *       <mobile_phone></mobile_phone>
 *     </shipping_address>
 *   </order>
 *   <order id="10000002">
 *     <date>Jan 1, 2000</date>
 *     <status>open</status>
 *     <site>Example Shop</site>
 *     <amount>180.29</amount>
 *     <shipping_method>Acc Bank Wire Transfer</shipping_method>
 *     <tracking></tracking>
 *     <item>
 *       <icon>http://images.example/files/product_photos/2/photo2.jpg</icon>
 *       <title>Studio Speakers</title>
 *       <options></options>
 *       <units>1</units>
 *       <amount>180.29</amount>
 *     </item>
 *     <billing_information>
 *       <products_total>1</products_total>
 *       <shipping>20.00</shipping>
 *       <subtotal>200.32</subtotal>
 *       <discount>0.00</discount>
 *       <sales_tax>0.03</sales_tax>
 *       <total>220.35</total>
 *     </billing_information>
 *     <billing_address>
 *       <name>John Roe</name>
 *       <line1>200 Sample Rd</line1>
 *       <line2>UNIT 1</line2>
 *       <state>CA</state>
 *       <city>Sampleville</city>
 *       <zipcode>00000</zipcode>
 *       <country>United States</country>
 *       <phone>5550100001</phone>
 *       <mobile_phone>5550100001</mobile_phone>
 *     </billing_address>
 *     <shipping_address>
 *       <name>John Roe</name>
 *       <line1>300 Sample Lane</line1>
 *       <line2></line2>
 *       <state>TX</state>
 *       <city>Sampleville</city>
 *       <zipcode>00000</zipcode>
 *       <country>United States</country>
 *       <phone></phone>
 *       <mobile_phone></mobile_phone>
 *     </shipping_address>
 *   </order>
 * </orders>}
 * </pre>
 * </p>
 */
public class OrdersParseHelper {

    private static final String TAG = OrdersParseHelper.class.getName();

    private XmlPullParser parser;
    private OrdersCollection ordersHolder;

    public OrdersParseHelper(XmlPullParser parser) {
        this.parser = parser;
    }

    public void execute() throws IOException, XmlPullParserException{

        ordersHolder = new OrdersCollection();
        int event = parser.getEventType();

        while (event != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                event = parser.next();
                continue;
            }
            String tag = parser.getName();
            if("orders".equals(tag)){
                // Absent or non-numeric attributes become 0 through getInt.
                int userid = getInt(parser.getAttributeValue("", "userid"));
                // Throws if the status attribute names no constant here; an absent status, as in the
                // sample above, stands for all orders.
                String status = parser.getAttributeValue("", "status");
                OrderType orderType = status == null ? OrderType.ALL : OrderType.valueOf(OrderType.class, status.toUpperCase(Locale.US));
                int page = getInt(parser.getAttributeValue("", "page"));
                int totalPages = getInt(parser.getAttributeValue("", "totalPages"));

                ordersHolder.setUserid(userid);
                ordersHolder.setPage(page);
                ordersHolder.setOrderType(orderType);
                ordersHolder.setTotalPages(totalPages);
            }else if("order".equals(tag)){
                // readOrder returns on the closing order tag, which the next call moves past.
                readOrder();
            }
            event = parser.next();
        }
    }

    private void readOrder() throws IOException, XmlPullParserException {

        Order order = new Order();

        // Unlike the other numbers, a missing or non-numeric id is not defaulted and aborts the
        // whole parse.
        int id = Integer.parseInt(parser.getAttributeValue("", "id"));
        order.setId(id);
        parser.next();

        Return aReturn = null;

        while(!"order".equals(parser.getName())){

            if (parser.getEventType() != XmlPullParser.START_TAG) {
                parser.next();
                continue;
            }

            String tag = parser.getName();
            // Attributes must be read while still on the start tag, before the parser advances
            // below.
            if("return".equals(tag)){
                aReturn = new Return();
                String returnId = parser.getAttributeValue(null, "id");
                aReturn.setId(returnId);
                String url = parser.getAttributeValue(null, "url");
                aReturn.setUrl(url);
            }

            // After this step, leaf tags sit on their text, or on their end tag when empty, which
            // gives null text.
            parser.next();

            if("item".equals(tag)){
                readItem(order);
            }
            else if("billing_information".equals(tag)){
                readBillingInfo(order);
            }
            else if ("date".equals(tag)){
                order.setDate(parser.getText());

            }else if("status".equals(tag)){
                //order type
                String orderTypeString = parser.getText();
                // Unknown or empty status text leaves the order type unset rather than throwing.
                if(orderTypeString != null && Utils.isInEnum(orderTypeString.trim().toUpperCase(Locale.US), OrderType.class))
                    order.setOrderType(OrderType.valueOf(orderTypeString.trim().toUpperCase(Locale.US)));
            }else if("site".equals(tag)){
                order.setSite(parser.getText());

            }else if("amount".equals(tag)){
                order.setAmount(parser.getText());

            }else if("shipping_method".equals(tag)){
                order.setShippingMethod(parser.getText());

            }else if("tracking".equals(tag)){
                order.setTracking(parser.getText());

            }else if("billing_address".equals(tag)){
                readBillingAddress(order);

            }else if("shipping_address".equals(tag)){
                readShippingAddress(order);

            }else if("return".equals(tag)){
                // Receives the Return built from the attributes above so id and url survive
                // alongside the nested status.
                readReturn(order, aReturn);
            }
        }

        ordersHolder.add(order);
    }

    private void readReturn(Order order, Return aReturn) throws XmlPullParserException, IOException {

        // Guards direct calls; within readOrder a return tag always creates the object first.
        if(aReturn == null)
            aReturn = new Return();

        // readOrder already advanced once, past the return start tag; an empty return tag leaves
        // the parser on its end tag, which ends the loop at once.
        while(!"return".equals(parser.getName())){

            if (parser.getEventType() != XmlPullParser.START_TAG) {
                parser.next();
                continue;
            }

            String tag = parser.getName();
            parser.next();

            String value = parser.getText();

            if("status".equals(tag)){
                aReturn.setStatus(value);
            }
        }

        order.setReturnObj(aReturn);
    }

    private void readItem(Order order) throws XmlPullParserException, IOException {
        Item item = new Item();

        while(!"item".equals(parser.getName())){

            if (parser.getEventType() != XmlPullParser.START_TAG) {
                parser.next();
                continue;
            }

            String tag = parser.getName();
            parser.next();

            String value = parser.getText();

            if("icon".equals(tag) && value != null){
                // Rewrites a bucket-style host into path style, e.g.
                // "ds_product_photos.s3.amazonaws.com/1/a.jpg" becomes
                // "s3.amazonaws.com/ds_product_photos/1/a.jpg".
                value = value.replace("ds_product_photos.s3.amazonaws.com",
                                        "s3.amazonaws.com/ds_product_photos");
                
                // Host-only values get a scheme, and values already starting with http are left
                // alone. An empty icon gives null text and leaves the icon unset.
                if(!value.startsWith("http")){
                    value = "http://" + value;
                }
                
                item.setIcon(value);
            }
            else if("title".equals(tag)){
                item.setTitle(value);
            }
            else if("options".equals(tag)){
                // options are ignored
            }
            else if("units".equals(tag)){

                int units = getInt(value);
                item.setUnits(units);

            }
            else if("amount".equals(tag)){
                float amount = getFloat(value);
                item.setAmount(amount);
            }
        }
        // Only one item is kept per order; a later item element replaces an earlier one.
        order.setItem(item);
    }

    private void readBillingInfo(Order order) throws IOException, XmlPullParserException {

        BillingInfo billingInfo = new BillingInfo();

        while(!"billing_information".equals(parser.getName())){
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                parser.next();
                continue;
            }

            String tag = parser.getName();
            parser.next();

            String value = parser.getText();

            if("products_total".equals(tag)){
                billingInfo.setProductsTotal(getInt(value));
            }
            else if("shipping".equals(tag)){
                billingInfo.setShipping(getFloat(value));
            }
            else if("subtotal".equals(tag)){
                billingInfo.setSubtotal(getFloat(value));
            }
            else if("discount".equals(tag)){
                billingInfo.setDiscount(getFloat(value));
            }
            else if("sales_tax".equals(tag)){
                billingInfo.setSalesTax(getFloat(value));
            }
            else if("total".equals(tag)){
                billingInfo.setTotal(getFloat(value));
            }
        }

        order.setBillingInfo(billingInfo);
    }

    private Address readAddress() throws IOException, XmlPullParserException {
        Address address = new Address();

        // Stops at either address end tag, so one method serves both address blocks; these tag
        // names must not appear as children.
        while(!"billing_address".equals(parser.getName()) && !"shipping_address".equals(parser.getName())){
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                parser.next();
                continue;
            }

            String tag = parser.getName();
            parser.next();

            String value = parser.getText();

            if("name".equals(tag)){
                address.setName(value);
            }
            else if("line1".equals(tag)){
                address.setLine1(value);
            }
            else if("line2".equals(tag)){
                address.setLine2(value);
            }
            else if("state".equals(tag)){
                address.setState(value);
            }
            else if("city".equals(tag)){
                address.setCity(value);
            }
            else if("zipcode".equals(tag)){
                address.setZipcode(value);
            }
            else if("country".equals(tag)){
                address.setCountry(value);
            }
            else if("phone".equals(tag)){
                address.setPhone(value);
            }
            else if("mobile_phone".equals(tag)){
                address.setMobilePhone(value);
            }
        }

        return  address;
    }



    private void readBillingAddress(Order order)throws IOException,XmlPullParserException{
        Address address = readAddress();
        order.setBillingAddress(address);
    }

    private void readShippingAddress(Order order)throws IOException,XmlPullParserException{
        Address address = readAddress();
        order.setShippingAddress(address);
    }

    public OrdersCollection getOrdersHolder() {
        return ordersHolder;
    }

    /**
     * Parses <i>string</i> to <i>float</i> value
     * Returns 0.0 if <i>string</i> value is not a number or is <code>null</code>
     *
     * @param value <i>string</i> to be converted to float value
     * @return <i>float</i> value of <i>string</i> number
     */
    private float getFloat(String value) {
        // 0.0 stands for null and malformed input alike, e.g. "" or "n/a" both give 0.0.
        float result = 0.0f;
        try{
            if(value != null)
                result = Float.valueOf(value);
        }
        catch (NumberFormatException ne){

        }
        return result;
    }

    /**
     * Converts <i>string</i> to integer value.
     * Returns 0 if string value is not a number or is <i>null</i>
     *
     * @param value string-int value
     * @return integer value of string-int
     */
    private int getInt(String value) {
        // 0 stands for null and malformed input; "1.5" also gives 0 because Integer rejects
        // decimals.
        int result = 0;
        try{
            if(value != null)
                result = Integer.valueOf(value);
        }
        catch (NumberFormatException ne){

        }
        return result;
    }
}
