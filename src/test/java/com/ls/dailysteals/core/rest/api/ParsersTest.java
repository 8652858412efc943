/*
 * Feeds hand-written XML answers to each REST method's parseResponseBody and checks the resources
 * it builds, grouped by kind of answer: deals and heists, timers, cards, orders and returns, cart
 * pricing, login and registration, connections and newsletter, profile, and the text pages. The
 * deal and xml helpers build the inputs. deal() returns a complete deal element, and a test can
 * splice a timer into it or edit fields with replace to break one part. Several tests check what a
 * parser drops or keeps on malformed or unknown input: a bad deal is left out while its neighbours
 * are kept, unknown elements are skipped, and empty elements become null or a placeholder.
 */
package com.ls.dailysteals.core.rest.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Xml;

import com.ls.dailysteals.core.rest.resource.card.CreditCard;
import com.ls.dailysteals.core.rest.resource.connections.Connection;
import com.ls.dailysteals.core.rest.resource.deal.Deal;
import com.ls.dailysteals.core.rest.resource.deal.DealCollection;
import com.ls.dailysteals.core.rest.resource.element.Image;
import com.ls.dailysteals.core.rest.resource.element.InputValidation;
import com.ls.dailysteals.core.rest.resource.element.Section;
import com.ls.dailysteals.core.rest.resource.heist.Heist;
import com.ls.dailysteals.core.rest.resource.login.LoginAction;
import com.ls.dailysteals.core.rest.resource.login.RegisterAction;
import com.ls.dailysteals.core.rest.resource.newsletter.SubscribeAction;
import com.ls.dailysteals.core.rest.resource.orders.Order;
import com.ls.dailysteals.core.rest.resource.orders.OrderType;
import com.ls.dailysteals.core.rest.resource.orders.OrdersCollection;
import com.ls.dailysteals.core.rest.resource.orders.ReturnAction;
import com.ls.dailysteals.core.rest.resource.pricing.Pricing;
import com.ls.dailysteals.core.rest.resource.profile.AccountProfile;
import com.ls.dailysteals.core.rest.resource.text.TextDataResource;

import java.io.StringReader;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

/**
 * Each REST method's parser on small answers shaped like the server's, read as DSRestMethod reads
 * them: namespaces off, positioned on the root element.
 */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    /**
     * A timer of 1 day, 2 h, 3 min and 4 s, which parses to 86400000 + 7200000 + 180000 + 4000 =
     * 93784000 ms left; its start uses a month-name format with milliseconds and an AM/PM marker,
     * and its end uses an ISO date.
     */
    static final String TIMER = "<timer daysLeft=\"1\" hoursLeft=\"2\" minutesLeft=\"3\" secondsLeft=\"4\">"
            + "<start>Jan 5 2014 10:00:00:000AM</start><end>2014-01-07</end></timer>";

    /**
     * Every deal is marked sold out, priced with a thousands comma, and has one image with an icon
     * preview and a preview of an unknown size; the id is reused in the title, short title and
     * image paths, so assertions can tell deals apart.
     */
    static String deal(String id, String timer) {
        return "<deal id=\"" + id + "\"><title short=\"S" + id + "\">Deal " + id + "</title>"
                + "<category id=\"3\">Electronics</category><price>1,234.50</price>"
                + "<retailPrice>49.99</retailPrice><discount percentage=\"60\">30.00</discount>"
                + "<soldout>1</soldout><uri>skipped</uri>"
                + "<images><image src=\"http://img_cdn.shop.example/" + id + ".jpg\">"
                + "<preview size=\"icon\" src=\"http://host/" + id + "_icon.jpg\"/>"
                + "<preview size=\"huge\" src=\"http://host/dropped.jpg\"/></image></images>" + timer + "</deal>";
    }

    static XmlPullParser xml(String body) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        // nextTag skips leading whitespace and stops on the root start tag, the position every
        // parseResponseBody call here starts from.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(body));
        parser.nextTag();
        return parser;
    }

    @Test
    public void dealsKeepImagesAndTimersAndDropABrokenDeal() throws Exception {
        // Only the end date changes, to text that does not parse as a date; the whole of deal 102
        // is then left out.
        String badTimer = TIMER.replace("2014-01-07", "someday");
        DealCollection deals = new GetDeals().parseResponseBody(xml(
                "<deals>\n" + deal("101", TIMER) + "\n" + deal("102", badTimer) + "\n<note/>" + deal("103", TIMER) + "</deals>"));

        List<Deal> entries = deals.getEntries();
        // Three deals went in; 102 is the one missing from the two kept.
        assertEquals(2, entries.size());
        Deal deal = entries.get(0);
        assertEquals("101", deal.getId());
        assertEquals("Deal 101", deal.getTitle().getText());
        assertEquals("S101", deal.getTitle().getShortTitle());
        assertEquals("Electronics", deal.getCategory().getText());
        // The thousands comma is accepted: 1,234.50 reads as 1234.5.
        assertEquals(1234.5f, deal.getPrice(), 0.001f);
        assertTrue(deal.isSoldout());
        assertEquals(93784000L, deal.getTimer().getLeft());
        assertEquals("103", entries.get(1).getId());

        Image image = deal.getImages().get(0);
        assertTrue("the only image is promoted to main", image.isMain());
        // The image host's first label is moved into the path: img_cdn.shop.example/101.jpg
        // becomes shop.example/img_cdn/101.jpg.
        assertEquals("http://shop.example/img_cdn/101.jpg", image.getSrc());
        assertEquals("http://host/101_icon.jpg", image.getPreview(Image.PreviewType.icon).getSrc());
        assertEquals("src and icon; the unknown size is dropped", 2, image.getPreviews().size());
    }

    @Test
    public void heistsReadTitleTimerImagesAndNestedDeals() throws Exception {
        List<Heist> heists = new GetHeists().parseResponseBody(xml("<heists><heist id=\"900\">"
                + "<title short=\"H\">Weekend Heist</title><description>Big</description>"
                + "<max_discount>70</max_discount>" + TIMER + "<images/>"
                + "<deals>" + deal("201", TIMER) + "</deals></heist></heists>")).getEntries();

        Heist heist = heists.get(0);
        assertEquals("900", heist.getId());
        assertEquals("Weekend Heist", heist.getTitle().getText());
        assertEquals(70f, heist.getMaxDiscount().getValue(), 0.001f);
        assertEquals(93784000L, heist.getTimer().getLeft());
        // The heist's empty images element still yields one image, marked main, whose icon preview
        // has an empty src.
        Image placeholder = heist.getImages().get(0);
        assertTrue(placeholder.isMain());
        assertEquals("", placeholder.getPreview(Image.PreviewType.icon).getSrc());
        // Deals nested inside a heist go through the same deal parsing as a deals answer.
        assertEquals("201", heist.getDeals().getEntries().get(0).getId());
    }

    @Test
    public void heistDealsAfterABrokenDealAndWithDetailFieldsAreKept() throws Exception {
        // A non-numeric discount percentage breaks deal 301 only; 302 and 303 after it are still
        // read, and so is the heist title that follows the deals element.
        String broken = deal("301", TIMER).replace("percentage=\"60\"", "percentage=\"lots\"");
        // Brand and condition elements, inserted before soldout, must not stop the deal from being
        // read.
        String detailed = deal("302", TIMER).replace("<soldout>", "<brand>Acme</brand><condition>New</condition><soldout>");
        List<Heist> heists = new GetHeists().parseResponseBody(xml("<heists><heist id=\"900\"><deals>" + broken + detailed
                + deal("303", TIMER) + "</deals><title>After</title></heist></heists>")).getEntries();

        Heist heist = heists.get(0);
        assertEquals("After", heist.getTitle().getText());
        List<Deal> deals = heist.getDeals().getEntries();
        assertEquals(2, deals.size());
        assertEquals("302", deals.get(0).getId());
        assertEquals("303", deals.get(1).getId());
    }

    @Test
    public void timerStartKeepsItsPmMarker() throws Exception {
        String timer = TIMER.replace("10:00:00:000AM", "01:30:00:000PM");
        Deal deal = new GetDeals().parseResponseBody(xml("<deals>" + deal("101", timer) + "</deals>")).getEntries().get(0);

        // January is month 0 to GregorianCalendar, and 01:30 PM must come out as 13:30; the
        // expected value is built in the default time zone.
        assertEquals(new GregorianCalendar(2014, 0, 5, 13, 30).getTimeInMillis(), deal.getTimer().getStart());
    }

    @Test
    public void cardsReadExpirationAndAddress() throws Exception {
        // Expiration and address are nested elements of card, and each is read into its own
        // object.
        CreditCard card = new GetCreditCards().parseResponseBody(xml("<cards><card id=\"5001\">"
                + "<name>Jane Doe</name><type>VISA</type><lastdigits>1111</lastdigits>"
                + "<expiration_date><month>04</month><year>27</year></expiration_date>"
                + "<address id=\"77\"><first_name>Jane</first_name><last_name>Doe</last_name>"
                + "<line1>100 Example St</line1><line2></line2><state>CA</state><city>Exampletown</city>"
                + "<zipcode>00000</zipcode><country>US</country><phone>555</phone><mobile_phone/></address>"
                + "</card></cards>")).getEntries().get(0);

        assertEquals("5001", card.getId());
        assertEquals("VISA", card.getType());
        assertEquals("1111", card.getLastDigits());
        // Month and year elements are joined as month/year with the leading zero kept: 04 and 27
        // give 04/27.
        assertEquals("04/27", card.getExpirationDate().toString());
        assertEquals("77", card.getAddress().getId());
        // The address name joins first_name and last_name with a space.
        assertEquals("Jane Doe", card.getAddress().getName());
        // The zip code stays a string, so its leading zeros survive.
        assertEquals("00000", card.getAddress().getZipCode());
    }

    @Test
    public void ordersReadItemsBillingAddressesAndReturns() throws Exception {
        String address = "<name>Jane Doe</name>\n<line1>100 Example St</line1>\n<city>Exampletown</city>\n<zipcode>00000</zipcode>\n";
        // The address block is reused for billing and shipping; every element sits on its own
        // line, so whitespace text between tags gets exercised.
        OrdersCollection orders = new GetOrders(null).parseResponseBody(xml(
                "<orders userid=\"42\" status=\"open\" page=\"1\" totalPages=\"3\">\n"
                + "<order id=\"10000001\">\n<date>01/15/2024</date>\n<status>open</status>\n<site>dailysteals</site>\n"
                + "<amount>28.42</amount>\n<tracking></tracking>\n"
                + "<item>\n<icon>host/p/1.jpg</icon>\n<title>Bento Box</title>\n<units>2</units>\n<amount>28.42</amount>\n</item>\n"
                + "<billing_information>\n<products_total>1</products_total>\n<sales_tax>2.42</sales_tax>\n<total>28.42</total>\n</billing_information>\n"
                + "<billing_address>\n" + address + "</billing_address>\n"
                + "<shipping_address>\n" + address + "</shipping_address>\n"
                + "<return id=\"12657\" url=\"http://host/returns/12657\">\n<status>approved</status>\n</return>\n"
                + "</order>\n<order id=\"10000002\">\n<status>bogus</status>\n</order>\n</orders>"));

        // The status attribute open on the orders element sets the collection's type; without it
        // the collection is ALL, as the next test shows.
        assertEquals(OrderType.OPEN, orders.getOrderType());
        // totalPages comes from the attribute on the orders element.
        assertEquals(3, orders.getTotalPages());
        List<Order> list = orders.getOrders();
        assertEquals(2, list.size());
        Order order = list.get(0);
        // The order's id attribute is read as a number, 10000001.
        assertEquals(10000001, order.getId());
        assertEquals(OrderType.OPEN, order.getOrderType());
        assertEquals("01/15/2024", order.getDate());
        // An empty tracking element reads as null, not as an empty string.
        assertNull(order.getTracking());
        assertEquals("http://host/p/1.jpg", order.getItem().getIcon());
        assertEquals(2, order.getItem().getUnits());
        assertEquals(28.42f, order.getBillingInfo().getTotal(), 0.001f);
        assertEquals("Exampletown", order.getShippingAddress().getCity());
        assertEquals("approved", order.getReturnObj().getStatus());
        assertNull("an unknown status leaves the type unset", list.get(1).getOrderType());
    }

    @Test
    public void ordersReadTheSampleShapeWithEmptyElements() throws Exception {
        // Shaped like a sample answer: empty and self-closing elements, an order without billing
        // or item details, and returns with and without content.
        OrdersCollection orders = new GetOrders(null).parseResponseBody(xml("<orders>\n"
                + "<order id=\"10000001\">\n<status>shipped</status>\n"
                + "<item>\n<icon></icon>\n<title>Bento Box</title>\n</item>\n"
                + "<billing_address/>\n<return id=\"12657\"/>\n</order>\n"
                + "<order id=\"10000002\">\n<status>returned</status>\n"
                + "<shipping_address>\n<city>Exampletown</city>\n</shipping_address>\n"
                + "<return id=\"12658\">\n<status>approved</status>\n</return>\n</order>\n</orders>"));

        assertEquals(OrderType.ALL, orders.getOrderType());
        List<Order> list = orders.getOrders();
        assertEquals(2, list.size());
        assertNull(list.get(0).getItem().getIcon());
        assertEquals("Bento Box", list.get(0).getItem().getTitle());
        // A self-closing return element still carries its id attribute.
        assertEquals("12657", list.get(0).getReturnObj().getId());
        assertEquals("Exampletown", list.get(1).getShippingAddress().getCity());
        assertEquals("approved", list.get(1).getReturnObj().getStatus());
    }

    @Test
    public void returnRefusalKeepsTheFaultText() throws Exception {
        // The refusal text sits in a faultstring element nested inside message, and
        // getMessageReturn returns that inner text.
        ReturnAction refused = new Return(null).parseResponseBody(xml("<action>\n<success>0</success>\n"
                + "<message>\n<faultstring>Order not found</faultstring>\n</message>\n</action>"));

        assertFalse(refused.isSuccess());
        assertEquals("Order not found", refused.getMessageReturn());
    }

    @Test
    public void cartPricingIsRead() throws Exception {
        // The cart's items element follows pricing and has to be parsed past without error.
        Pricing pricing = new GetCartPricing(null).parseResponseBody(xml("<cart id=\"c-1\">"
                + "<pricing><products_total>71</products_total><shipping>0.00</shipping><tax>4.40</tax>"
                + "<discount>0.50</discount><grand_total>75.35</grand_total></pricing>"
                + "<items><item id=\"101\"><title>Item</title><price>19.99</price><quantity>1</quantity></item></items>"
                + "</cart>")).getPricing();

        // products_total 71 is read as a whole number, while the other fields are floats.
        assertEquals(71, pricing.getTotal());
        assertEquals(4.4f, pricing.getTax(), 0.001f);
        assertEquals(0.5f, pricing.getDiscount(), 0.001f);
        assertEquals(75.35f, pricing.getGrandTotal(), 0.001f);
    }

    @Test
    public void loginAndRegisterReadFlagsUserAndValidation() throws Exception {
        // success 1 reads as true; the user id comes from the user element's id attribute and the
        // token from authtoken.
        LoginAction login = new Login(null).parseResponseBody(xml("<action><success>1</success>"
                + "<user id=\"42\"><email>jane@example.com</email></user><authtoken>TOKEN123</authtoken></action>"));
        assertTrue(login.isSuccess());
        assertEquals("42", login.getUserId());
        assertEquals("TOKEN123", login.getAuthToken());

        // The flags come from attributes in two places: wrongpassword on action and emailneeded on
        // the success element.
        LoginAction refused = new Login(null).parseResponseBody(xml("<action wrongpassword=\"1\">"
                + "<success emailneeded=\"1\">0</success><message>Wrong email or password</message></action>"));
        assertFalse(refused.isSuccess());
        assertTrue(refused.isWrongPassword());
        assertTrue(refused.isEmailNeeded());
        assertEquals("Wrong email or password", refused.getMessage());

        RegisterAction register = new Register(null).parseResponseBody(xml("<action><success>0</success>"
                + "<input_validation><field name=\"email\"><success>0</success><error>exists</error></field>"
                + "<field name=\"password\"><success>1</success></field></input_validation></action>"));
        assertFalse(register.isSuccess());
        // Fields come back in document order, each with its own success flag; the failed one also
        // carries its error text.
        List<InputValidation.Field> fields = register.getValidation().getFields();
        assertEquals("email", fields.get(0).getName());
        assertFalse(fields.get(0).isSuccess());
        assertEquals("exists", fields.get(0).getError());
        assertTrue(fields.get(1).isSuccess());
    }

    @Test
    public void connectionsAndSubscriptionAreRead() throws Exception {
        // The second connection has no server element and is still read.
        List<Connection> connections = new GetConnections().parseResponseBody(xml("<connections>"
                + "<connection><server>1</server><provider id=\"1\">facebook</provider></connection>"
                + "<connection><provider id=\"2\">twitter</provider></connection></connections>")).getConnections();
        assertEquals(2, connections.size());
        assertEquals("1", connections.get(0).getProviderId());
        assertEquals("2", connections.get(1).getProviderId());

        // The subscription element becomes a separate status object holding both a flag and a
        // status word.
        SubscribeAction subscribe = new SubscribeToNewsletter(null).parseResponseBody(xml("<action>\n<success>1</success>\n"
                + "<subscription>\n<subscribed>1</subscribed>\n<status>subscribed</status>\n</subscription>\n</action>"));
        assertTrue(subscribe.isSuccess());
        assertTrue(subscribe.getSubscriptionStatus().isSubscribed());
        assertEquals("subscribed", subscribe.getSubscriptionStatus().getStatus());
    }

    @Test
    public void profileFillsItsAddress() throws Exception {
        // address1, zipcode and city are flat elements of account, yet they are read into the
        // profile's nested address object.
        AccountProfile profile = new GetAccountProfile().parseResponseBody(xml("<account>\n"
                + "<email>jane@example.com</email>\n<firstName>Jane</firstName>\n<lastName>Doe</lastName>\n"
                + "<isMale>0</isMale>\n<address1>100 Example St</address1>\n<address2/>\n"
                + "<zipcode>00000</zipcode>\n<city>Exampletown</city>\n<birthday>07/04/1990</birthday>\n"
                + "<created>1700000000000</created>\n</account>"));

        assertEquals("jane@example.com", profile.getEmail());
        assertEquals("Doe", profile.getLastName());
        assertEquals("100 Example St", profile.getAddress().getLine1());
        assertEquals("00000", profile.getAddress().getZipCode());
        assertEquals("Exampletown", profile.getAddress().getCity());
    }

    @Test
    public void textPagesReadSectionsBodiesAndQuestions() throws Exception {
        TextDataResource about = new GetAbout().parseResponseBody(xml("<about><section id=\"1\" title=\"Who\">"
                + "<title>Who we are</title><body>Line one<br/>Line two<b>x</b></body></section></about>"));
        Section section = about.getSections().getSection(0);
        assertEquals("Who we are", section.getTitle().getText());
        // A br element becomes a CRLF, and the text inside the b element is not kept.
        assertEquals("Line one\r\nLine two", section.getBody().getText());

        // TOS wraps its sections in a sections element whose title attribute becomes the
        // collection title, and each section's text comes from content rather than body.
        TextDataResource tos = new GetTOS().parseResponseBody(xml("<tos><sections id=\"1\" title=\"Terms\">"
                + "<section id=\"1\" title=\"1. Intro\"><content>Text</content></section></sections></tos>"));
        assertEquals("Terms", tos.getSections().getTitle());
        assertEquals("1. Intro", tos.getSections().getSection(0).getTitle().getText());
        assertEquals("Text", tos.getSections().getSection(0).getBody().getText());

        // FAQ sections hold item elements, each read into a question and an answer.
        TextDataResource faq = new GetFAQ().parseResponseBody(xml("<faq><section id=\"1\" title=\"Ordering\">"
                + "<item id=\"1\"><question>How?</question><answer>Tap.</answer></item></section></faq>"));
        Section ordering = faq.getSections().getSection(0);
        assertEquals("How?", ordering.getItems().get(0).getQuestion().getText());
        assertEquals("Tap.", ordering.getItems().get(0).getAnswer().getText());
    }
}
