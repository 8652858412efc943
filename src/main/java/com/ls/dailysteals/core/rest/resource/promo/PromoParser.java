/*
 * Builds a PromoCode from a discount element using the shared XmlPullParser. is_archived,
 * free_shipping and apply_to_shipping go through readBoolean on their text, while percentage and
 * amount go through readFloat. The cursor must start on the discount start tag and ends on its end
 * tag, and require checks both.
 */
package com.ls.dailysteals.core.rest.resource.promo;

import com.ls.dailysteals.core.rest.resource.ResourceParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PromoParser extends ResourceParser {

    /**
     * In the XML the promo code element is named discount, so this constant holds that tag name.
     */
    private static final String NODE_PROMO_CODE = "discount";

    private static final String NODE_IS_ARCHIVED = "is_archived";
    private static final String NODE_PERCENTAGE = "percentage";
    private static final String NODE_AMOUNT = "amount";
    private static final String NODE_FREE_SHIPPING = "free_shipping";
    private static final String NODE_APPLY_TO_SHIPPING = "apply_to_shipping";

    public PromoParser(XmlPullParser parser) {
        super(parser);
    }

    public PromoCode readPromoCode() throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, NODE_PROMO_CODE);
        PromoCode promoCode = new PromoCode();
        // The loop ends on discount's own end tag, because every value reader and skip consume
        // their whole element. A repeated child tag overwrites the earlier value.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals(NODE_IS_ARCHIVED)) {
                promoCode.setArchived(readBoolean(readText()));
            } else if (name.equals(NODE_PERCENTAGE)) {
                promoCode.setPercentage(readFloat());
            } else if (name.equals(NODE_AMOUNT)) {
                promoCode.setAmount(readFloat());
            } else if (name.equals(NODE_FREE_SHIPPING)) {
                promoCode.setFreeShipping(readBoolean(readText()));
            } else if (name.equals(NODE_APPLY_TO_SHIPPING)) {
                promoCode.setApplyToShipping(readBoolean(readText()));
            } else {
                skip(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, ns, NODE_PROMO_CODE);
        return promoCode;
    }
}
