/*
 * Pull parser that turns heist XML into Heist objects, reusing the readers for titles, timers,
 * images and deals inherited from DealParser. readHeists walks a heists element and collects each
 * heist child. readHeist reads every known child field, while readHeistForView reads only the
 * deals and the timer. Every reader must start on its element's start tag and leaves the parser on
 * its end tag, which the closing require checks.
 */
package com.ls.dailysteals.core.rest.resource.heist;

import com.ls.dailysteals.core.rest.resource.deal.DealCollection;
import com.ls.dailysteals.core.rest.resource.deal.DealParser;
import com.ls.dailysteals.core.rest.resource.element.Discount;
import com.ls.dailysteals.util.Logger;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HeistParser extends DealParser {
    private final static String TAG = HeistParser.class.getName();

    public HeistParser(XmlPullParser parser) {
        super(parser);
    }

    /**
     * The parser must be on the heists start tag; unknown children are skipped, and the method
     * returns on the heists end tag.
     */
    public HeistCollection readHeists() throws XmlPullParserException, IOException {
        ArrayList<Heist> entries = new ArrayList<Heist>();
        parser.require(XmlPullParser.START_TAG, ns, "heists");
        // Each child is fully consumed by readHeist or skip, so the first END_TAG seen here is the
        // closing heists tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;

            String name = parser.getName();
            if (name.equals("heist")){
                // A heist that fails to parse is skipped to its end tag; a read error there
                // propagates.
                try {
                    entries.add(readHeist());
                } catch (Exception e) {
                    skip("heist");
                    Logger.warn(TAG, "Failed to parse heist: " + e.getMessage());
                }

                continue;
            }

            skip(parser);
        }
        parser.require(XmlPullParser.END_TAG, ns, "heists");
        return new HeistCollection(entries);
    }

    public Heist readHeist() throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "heist");
        Heist heist = new Heist();

        // Reads the id attribute while still on the start tag; it stays null if the attribute is
        // absent.
        heist.setId(parser.getAttributeValue(null, "id"));

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;

            String name = parser.getName();
            if (name.equals("title")) {
                heist.setTitle(readTitle());
            }else
            if (name.equals("description")) {
                heist.setDescription(readTextValue("description"));
            }else
            if (name.equals("max_discount")) {
                heist.setMaxDiscount(readMaxDiscount());
            }else
            if (name.equals("timer")) {
                heist.setTimer(readTimer());
            }else
            if (name.equals("images")) {
                heist.setImages(readImages());
            }else
            if (name.equals("deals")) {
                // Deals use the full readDeals here, in contrast to readDealsForView in the view
                // reader.
                DealCollection deals = readDeals();
                heist.setDeals(deals);
            } else{
                skip(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, ns, "heist");
        return heist;
    }

    /**
     * Lighter read for display: only deals, through readDealsForView, and the timer are kept.
     * Title, images, description and max discount are skipped and stay unset.
     */
    public Heist readHeistForView() throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "heist");
        Heist heist = new Heist();

        heist.setId(parser.getAttributeValue(null, "id"));

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;

            String name = parser.getName();
            if (name.equals("deals")) {
                DealCollection deals = readDealsForView();
                heist.setDeals(deals);
            } else if (name.equals("timer")) {
                heist.setTimer(readTimer());
            } else{
                skip(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, ns, "heist");
        return heist;
    }

    /**
     * Expects to be on the max_discount start tag; the second require checks that readFloat left
     * the parser on the matching end tag.
     */
    private Discount readMaxDiscount() throws IOException, XmlPullParserException {
        Discount discount = new Discount();

        parser.require(XmlPullParser.START_TAG, ns, "max_discount");
        discount.setValue(readFloat());
        parser.require(XmlPullParser.END_TAG, ns, "max_discount");

        return discount;
    }
}
