/*
 * Parses card XML from an XmlPullParser into model objects: a list of cards for display, one card
 * with its name, type, last digits, expiration date and address, and the result of removing a
 * card. Each reader checks with require that the parser stands on its element's start tag. It then
 * walks the child start tags until the matching end tag, and leaves the parser on that end tag so
 * the caller's loop goes on from the right place. Children that aren't recognized go to skip. All
 * readers share the inherited parser and namespace, so calls must follow the order of the
 * document.
 */
package com.ls.dailysteals.core.rest.resource.card;

import com.ls.dailysteals.core.rest.resource.element.Address;
import com.ls.dailysteals.core.rest.resource.element.ExpirationDate;
import com.ls.dailysteals.core.rest.resource.element.Success;
import com.ls.dailysteals.core.rest.resource.profile.ProfileParser;
import com.ls.dailysteals.util.Logger;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Uses the parser state and helpers inherited from ProfileParser and overrides readAddress with
 * the address layout found inside a card.
 */
public class CardParser extends ProfileParser {
    private static final String TAG = CardParser.class.getName();

    public CardParser(XmlPullParser parser) {
        super(parser);
    }

    /**
     * Expects the parser on <cards> and returns an empty collection when it has no card children.
     * Each child reader consumes up to its own end tag, so the first END_TAG this loop meets is
     * </cards>.
     */
    public CreditCardCollection readCardsForView() throws XmlPullParserException, IOException {
        final ArrayList<CreditCard> entries = new ArrayList<CreditCard>();

        parser.require(XmlPullParser.START_TAG, ns, "cards");

        while (parser.next() != XmlPullParser.END_TAG) {
            // skip non-element entries
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;

            if (parser.getName().equals("card")) {
                // A card that fails to parse is logged and dropped so one bad entry does not lose
                // the rest of the list; the rest of that card is skipped.
                try {
                    entries.add(readCardForView());
                } catch (Exception e) {
                    skip("card");
                    Logger.warn(TAG, "Failed to parse card for view: " + e.getMessage());
                }
                continue;
            }

            // Children other than card go to skip, so their contents are never read as cards.
            skip(parser);
        }

        parser.require(XmlPullParser.END_TAG, ns, "cards");

        return new CreditCardCollection(entries);
    }
    
    
    /**
     * Builds a RemoveCardAction from <action>: success and message children fill it and others go
     * to skip. When a child is missing, its setter is simply not called.
     */
    public RemoveCardAction readRemoveAction() throws XmlPullParserException, IOException{
        final RemoveCardAction entry;
      
        parser.require(XmlPullParser.START_TAG, ns, "action");
       entry = new RemoveCardAction();
        
        while (parser.next() != XmlPullParser.END_TAG) {
            // skip non-element entries
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;

            final String name = parser.getName();
            if (name.equals("success")) {
                final Success success = readSuccess();
                // Only the value of the parsed Success is stored on the action.
                entry.setSuccess(success.value());
                continue;
            }
            if (name.equals("message")) {
                entry.setMessage(readTextValue("message"));
                continue;
            }

            skip(parser);

        }

        return entry;
    }

    /**
     * The id comes from the card's attribute and is null when the attribute is absent. Each known
     * child fills its setter, and fields whose element is missing stay unset. Throws if the parser
     * doesn't start on <card> or end on </card>.
     */
    public CreditCard readCardForView() throws IOException,XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "card");

        final CreditCard card = new CreditCard();
        card.setId(parser.getAttributeValue(null, "id"));

        while (parser.next() != XmlPullParser.END_TAG) {
            // skip non-element entries
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;

            final String name = parser.getName();
            if (name.equals("name")) {
                card.setName(readName());
                continue;
            }

            if (name.equals("type")) {
                card.setType(readType());
                continue;
            }

            if (name.equals("lastdigits")) {
                card.setLastDigits(readLastDigits());
                continue;
            }

            if (name.equals("expiration_date")) {
                card.setExpirationDate(readExpirationDate());
                continue;
            }

            if (name.equals("address")) {
                card.setAddress(readAddress());
                continue;
            }
            skip(parser);
        }

        parser.require(XmlPullParser.END_TAG, ns, "card");
        return card;
    }

    /**
     * Collects first and last name as they appear and combines them only after the loop, since
     * either may come in any order or not at all.
     */
    @Override
    protected Address readAddress() throws IOException,XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "address");

        final Address address = new Address();
        // Empty defaults keep the combined name from containing "null" when a name element is
        // missing.
        String firstName = "";
        String lastName = "";
        
        address.setId(parser.getAttributeValue(null, "id"));
        
        while (parser.next() != XmlPullParser.END_TAG) {
            // skip non-element entries
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;
            
            String tag = parser.getName();
            if ("first_name".equals(tag)) {
                firstName = readText();
                continue;
            }
            if ("last_name".equals(tag)) {
                lastName = readText();
                continue;
            }
            if ("line1".equals(tag)) {
                address.setLine1(readText());
                continue;
            }
            if ("line2".equals(tag)) {
                address.setLine2(readText());
                continue;
            }
            if("state".equals(tag)) {
                address.setState(readText());
                continue;
            }
            if ("city".equals(tag)) {
                address.setCity(readText());
                continue;
            }
            if ("zipcode".equals(tag)) {
                address.setZipcode(readText());
                continue;
            }
            if ("country".equals(tag)) {
                address.setCountry(readText());
                continue;
            }
            if ("phone".equals(tag)) {
                address.setPhone(readText());
                continue;
            }
            if ("mobile_phone".equals(tag)) {
                address.setMobilePhone(readText());
                continue;
            }
            skip(parser);
        }
        
        // Example: first_name Ann with no last_name gives "Ann ", and with both missing the name
        // is a single space. The name is set even when the address has no children.
        String name = firstName + " " + lastName;
        
        address.setName(name);
        address.setFirstName(firstName);
        address.setLastName(lastName);

        parser.require(XmlPullParser.END_TAG, ns, "address");
        return address;
    }

    /**
     * name, type and lastdigits follow one pattern: check the start tag, read the text, then
     * confirm the parser stands on the matching end tag.
     */
    private String readName() throws IOException,XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "name");
        String name = readText();
        parser.require(XmlPullParser.END_TAG, ns, "name");

        return name;
    }

    private String readLastDigits() throws IOException,XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "lastdigits");
        String lastDigits = readText();
        parser.require(XmlPullParser.END_TAG, ns, "lastdigits");

        return lastDigits;
    }

    private String readType() throws IOException,XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "type");
        String type = readText();
        parser.require(XmlPullParser.END_TAG, ns, "type");

        return type;
    }

    /**
     * Month and year are stored as read, with no conversion or check of their range. A missing
     * child leaves that field unset.
     */
    private ExpirationDate readExpirationDate() throws IOException,XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "expiration_date");
        
        final ExpirationDate date = new ExpirationDate();
        
        while (parser.next() != XmlPullParser.END_TAG){
            // skip non-element entries
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;
            
            final String name = parser.getName();
            if (name.equals("month")) {
                date.setMonth(readText());
                continue;
            }
            
            if (name.equals("year")) {
                date.setYear(readText());
                continue;
            }
            skip(parser);
        }
        parser.require(XmlPullParser.END_TAG, ns, "expiration_date");
        
        return date;
    }
}
