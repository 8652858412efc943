/*
 * Drives DSProcessor's REST calls end to end against the replacement shop server, which the class
 * rule starts before the first test and stops after the last. Each test checks the parsed
 * resources and status codes the processor returns. Sign-in goes through the processor, and the
 * test reads the result back from the UserManager singleton. The cart helper builds the indexed
 * deal parameters shared by the pricing and order calls, and each test then adds its own state,
 * coupon or address fields.
 */
package com.ls.dailysteals.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ls.dailysteals.core.processor.DSProcessor;
import com.ls.dailysteals.core.rest.RestMethodResult;
import com.ls.dailysteals.core.rest.RestService.RequestParams;
import com.ls.dailysteals.core.rest.resource.deal.Deal;
import com.ls.dailysteals.core.rest.resource.heist.Heist;
import com.ls.dailysteals.core.rest.resource.orders.Order;
import com.ls.dailysteals.core.rest.resource.orders.OrdersCollection;
import com.ls.dailysteals.core.rest.resource.pricing.Pricing;
import com.ls.dailysteals.core.user.UserManager;

import java.util.List;

import com.ls.dailysteals.core.service.Phone;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** The app's REST methods and processor against the replacement server (stubs/shopserver). */
@RunWith(RobolectricTestRunner.class)
public class ShopServerTest {

    /**
     * JUnit makes a new test instance, and so a new processor, for every test; the signed-in user
     * is read back from UserManager instead.
     */
    private final DSProcessor processor = new DSProcessor(null);

    @ClassRule
    public static final TestRule SERVER = Phone.server();

    private void signIn() {
        // The pricing and ordering tests call this first, so a status other than 200 fails here,
        // before any cart call runs.
        assertEquals(200, processor.login("tester@shop.example", "steals123").getStatusCode());
    }

    /** Two earbuds in black and a desk lamp, the lamp with shipping; the billing state or promo added by the caller. */
    private static RequestParams cart() {
        RequestParams params = new RequestParams();
        params.put("deals[0][id]", "101");
        params.put("deals[0][quantity]", "2");
        // Only the first line carries an attributes value; the lamp line has none.
        params.put("deals[0][attributes]", "7");
        params.put("deals[1][id]", "103");
        params.put("deals[1][quantity]", "1");
        return params;
    }

    @Test
    public void loginChecksThePassword() {
        // A wrong password comes back as status 2 and leaves no user signed in.
        assertEquals(2, processor.login("tester@shop.example", "wrong").getStatusCode());
        assertTrue(UserManager.getInstance().isUndefined());

        signIn();
        assertEquals(1001, UserManager.getInstance().getUserId());
        assertEquals("tester@shop.example", UserManager.getInstance().getAccount().getEmail());
    }

    @Test
    public void registerSignsInAndRefusesATakenEmail() {
        // A successful registration returns 0 and also leaves the new account signed in.
        assertEquals(0, processor.register("nia@example.org", "secret1", "Nia", "New").getStatusCode());
        assertFalse(UserManager.getInstance().isUndefined());
        assertEquals("nia@example.org", UserManager.getInstance().getAccount().getEmail());

        // e-mail (16) taken (32), password too short (2)
        assertEquals(16 | 32 | 2, processor.register("nia@example.org", "abc", "Nia", "New").getStatusCode());
    }

    @Test
    public void dealsAndAHeist() {
        List<Deal> deals = processor.getDealCollection().getResource().getEntries();
        assertEquals(5, deals.size());
        Deal earbuds = deals.get(0);
        assertEquals("Wireless Earbuds", earbuds.getTitle().getShortTitle());
        assertEquals(60, earbuds.getDiscount().getPercentage());
        assertTrue(earbuds.getTimer().getLeft() > 0);
        assertTrue(deals.get(3).isSoldout());

        Heist heist = processor.getHeist("900").getResource();
        assertEquals(3, heist.getDeals().getEntries().size());
        // Timers are in milliseconds, so the delta lets the first deal's countdown differ from the
        // heist's by up to two seconds.
        assertEquals(heist.getTimer().getLeft(), heist.getDeals().getEntries().get(0).getTimer().getLeft(), 2000);
    }

    @Test
    public void cartPricingWithAndWithoutPromoCode() {
        signIn();
        RequestParams params = cart();
        params.put("state", "CA");
        Pricing plain = processor.getCartPricing(params).getResource().getPricing();
        // getTotal is a whole number: 65 + 4.99 + 4.71 would be 74.70, not the 74.67 asserted, so
        // the grand total is not simply this figure plus shipping and tax.
        assertEquals(65, plain.getTotal());
        assertEquals(4.99f, plain.getShipping(), 0.001);
        assertEquals(4.71f, plain.getTax(), 0.001);
        assertEquals(0f, plain.getDiscount(), 0.001);
        assertEquals(74.67f, plain.getGrandTotal(), 0.001);

        params.put("couponcode", "SAVE10");
        Pricing promo = processor.getCartPricing(params).getResource().getPricing();
        // SAVE10 takes 6.50, a tenth of 65, and tax falls from 4.71 to 4.24 along with it.
        assertEquals(6.50f, promo.getDiscount(), 0.001);
        assertEquals(4.24f, promo.getTax(), 0.001);
        assertEquals(67.70f, promo.getGrandTotal(), 0.001);

        // The same params object is reused, so this replaces the coupon; an unknown code makes the
        // call return -5.
        params.put("couponcode", "SUMMER");
        assertEquals(-5, processor.getCartPricing(params).getStatusCode());
    }

    @Test
    public void placedOrderIsAnOpenOrder() {
        signIn();
        RequestParams params = cart();
        params.put("paymentmethod", "creditcard");
        params.put("savedcards", "5001");
        // Address and contact fields, put into the same params as the cart lines and the saved
        // card.
        for (String[] field : new String[][] {{"street", "100 Example St"}, {"city", "Exampletown"}, {"state", "CA"},
                {"zipcode", "94000"}, {"phone", "5550100000"}, {"email", "tester@shop.example"},
                {"firstName", "Terry"}, {"lastName", "Tester"}}) {
            params.put(field[0], field[1]);
        }
        RestMethodResult placed = processor.placeOrder(params);
        assertEquals(200, placed.getStatusCode());
        assertFalse(placed.getStatusMsg().isEmpty());

        OrdersCollection open = processor.getOrders("open", "1").getResource();
        // The placed cart had two deal lines and comes back as two open orders on page 1, with the
        // lamp listed first.
        assertEquals(2, open.getOrders().size());
        Order lamp = open.getOrders().get(0);
        assertEquals("Dimmable LED Desk Lamp", lamp.getItem().getTitle());
        assertEquals(31.79f, lamp.getBillingInfo().getTotal(), 0.001);
        assertEquals("dailysteals", lamp.getSite());
    }
}
