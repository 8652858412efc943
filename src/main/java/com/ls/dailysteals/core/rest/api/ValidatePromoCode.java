/*
 * Checks a promo code with an authorized GET request, putting the code into the URL path. The
 * reply is read into a PromoCode through PromoParser.readPromoCode.
 */
package com.ls.dailysteals.core.rest.api;

import android.net.Uri;

import com.ls.dailysteals.core.rest.resource.promo.PromoCode;
import com.ls.dailysteals.core.rest.resource.promo.PromoParser;

import java.util.Map;

import org.scribe.model.Request;
import org.scribe.model.Verb;
import org.xmlpull.v1.XmlPullParser;

/**
 * Validate promo codes on the web server.
 */
public class ValidatePromoCode extends DSRestMethod<PromoCode> {

    private static final String VALIDATE_PROMO_CODE_URI = "https://www.shop.example/api/discounts/";

    private String url;

    public ValidatePromoCode(Map<String, String> bodyParameters) {
        // Both parameter slots are null because the code travels in the path, not in a body or a
        // query string.
        super(null, null);
        // Only the "couponcode" entry is used. Uri.encode escapes it first, so "SAVE 10" becomes
        // "SAVE%2010" and stays a single path segment.
        url = VALIDATE_PROMO_CODE_URI + Uri.encode(bodyParameters.get("couponcode"));
    }

    @Override
    protected PromoCode parseResponseBody(XmlPullParser helper) throws Exception {
        PromoParser promoParser = new PromoParser(helper);
        return promoParser.readPromoCode();
    }

    @Override
    protected Request buildRequest() {
        return new Request(Verb.GET, url);
    }

    @Override
    protected boolean requiresAuthorization() {
        // The promo check is marked as an authorized call.
        return true;
    }
}
