/*
 * Builds a Cart from a cart XML element by recursive descent over the shared XmlPullParser.
 * readCart hands its pricing child to readPricing and its items child to readItems, which calls
 * readItem once per item element. Each reader must be entered with the cursor on its own start tag
 * and must leave it on the matching end tag. The require calls at both ends check this, so the
 * caller's next() resumes right after the child. Child elements not named in a reader are passed
 * to skip, so extra tags do not stop the parse.
 */
package com.ls.dailysteals.core.rest.resource.pricing;

import com.ls.dailysteals.core.rest.resource.ResourceParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CartParser extends ResourceParser {
    /**
     * Element names are compared with equals against parser.getName(), so they must match the XML
     * tag names exactly, including case.
     */
    private static final String NODE_CART = "cart";
    private static final String NODE_PRICING = "pricing";
    private static final String NODE_PRODUCT_TOTAL = "products_total";
    private static final String NODE_SHIPPING = "shipping";
    private static final String NODE_TAX = "tax";
    private static final String NODE_DISCOUNT = "discount";
    private static final String NODE_GRAND_TOTAL = "grand_total";

    private static final String NODE_ITEMS = "items";

    private static final String NODE_ITEM = "item";
    private static final String NODE_TITLE = "title";
    private static final String NODE_PRICE = "price";
    private static final String NODE_QUANTITY = "quantity";

    public CartParser(XmlPullParser parser) {
        super(parser);
    }

    /**
     * The cursor must be on the cart start tag, or require throws XmlPullParserException. The id
     * attribute is read before the loop because attributes can only be read while the cursor is on
     * the start tag.
     */
    public Cart readCart() throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, NODE_CART);
        Cart entry = new Cart();
        entry.setId(parser.getAttributeValue(null, "id"));

        // The loop stops at the first END_TAG at this depth. That is cart's own end tag, because
        // each nested reader consumes its child's end tag. Text and whitespace events are stepped
        // over.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // A repeated pricing or items element replaces the earlier one, because the setter is
            // called again.
            if (name.equals(NODE_PRICING)) {
                entry.setPricing(readPricing());
            } else if (name.equals(NODE_ITEMS)) {
                entry.setItems(readItems());
            } else {
                skip(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, ns, NODE_CART);
        return entry;
    }

    /**
     * Fills one Pricing from the children of a pricing element. A child that is missing leaves
     * that field as Pricing's default.
     */
    private Pricing readPricing() throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, NODE_PRICING);
        Pricing pricing = new Pricing();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals(NODE_PRODUCT_TOTAL)) {
                // products_total is read as an int through readIntValue, which is given the tag
                // name. Shipping, tax, discount and grand_total are read as floats.
                pricing.setTotal(readIntValue(NODE_PRODUCT_TOTAL));
            } else if (name.equals(NODE_SHIPPING)) {
                pricing.setShipping(readFloat());
            } else if (name.equals(NODE_TAX)) {
                pricing.setTax(readFloat());
            } else if (name.equals(NODE_DISCOUNT)) {
                pricing.setDiscount(readFloat());
            } else if (name.equals(NODE_GRAND_TOTAL)) {
                pricing.setGrandTotal(readFloat());
            } else {
                skip(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, ns, NODE_PRICING);
        return pricing;
    }

    /**
     * Returns an empty list, not null, when items has no item children. Items are kept in document
     * order.
     */
    private List<Cart.Item> readItems() throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, NODE_ITEMS);
        List<Cart.Item> entries = new ArrayList<>();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals(NODE_ITEM)) {
                entries.add(readItem());
            } else {
                skip(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, ns, NODE_ITEMS);
        return entries;
    }

    /**
     * The item id comes from the attribute on the start tag. Title, price and quantity come from
     * child elements, with quantity read as an int and price as a float.
     */
    private Cart.Item readItem() throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, NODE_ITEM);
        Cart.Item entry = new Cart.Item();
        entry.setId(parser.getAttributeValue(null, "id"));

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals(NODE_TITLE)) {
                entry.setTitle(readText());
            } else if (name.equals(NODE_PRICE)) {
                entry.setPrice(readFloat());
            } else if (name.equals(NODE_QUANTITY)) {
                entry.setQuantity(readIntValue(NODE_QUANTITY));
            } else {
                skip(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, ns, NODE_ITEM);
        return entry;
    }
}
