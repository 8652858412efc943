/*
 * Sends analytics hits through one shared Google Analytics tracker. The hits cover UI-action, menu
 * and app-flow events, screen views, and purchases. A purchase becomes one transaction hit
 * followed by one item hit per purchased entry, all linked by the same transaction ID.
 */
package com.ls.dailysteals.util.ga;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.ls.dailysteals.R;
import com.ls.dailysteals.core.app.DSApplication;
import com.ls.dailysteals.core.manager.wizard.checkout.OrderReviewPage;
import com.ls.dailysteals.core.rest.resource.pricing.Cart;

import java.util.List;

public class GAUtils {
    /**
     * Created when the class loads, using the application context and the tracking ID resource.
     * DSApplication must therefore be ready before any method here is first called. Every method
     * sends through this single tracker.
     */
    private static Tracker tracker = GoogleAnalytics
            .getInstance(DSApplication.getAppContext()).getTracker(DSApplication.getAppResources().getString(R.string.ga_trackingId));

    private GAUtils() {
    }

    /**
     * Sends a uiAction event with the caller's action and optional label, and no value.
     */
    public static void pushUiActionEvent(final String action, final String label) {
        tracker.send(MapBuilder
                        .createEvent(GAConstants.CATEGORY_UI_ACTION,     // Event category (required)
                                action,              // Event action (required)
                                label,          // Event label
                                null)            // Event value
                        .build()
        );
    }

    /**
     * Like pushUiActionEvent, but the action is fixed to menuItemPressed and the menu item becomes
     * the label.
     */
    public static void pushMenuItemPressedEvent(final String menuItem) {
        tracker.send(MapBuilder
                        .createEvent(GAConstants.CATEGORY_UI_ACTION,     // Event category (required)
                                GAConstants.ACTION_MENU_ITEM_PRESSED,              // Event action (required)
                                menuItem,          // Event label
                                null)            // Event value
                        .build()
        );
    }

    /**
     * Sends an appFlow event with no label or value.
     */
    public static void pushAppFlowEvent(final String action) {
        tracker.send(MapBuilder
                        .createEvent(GAConstants.CATEGORY_APP_FLOW,     // Event category (required)
                                action,              // Event action (required)
                                null,          // Event label
                                null)            // Event value
                        .build()
        );
    }

    public static void pushScreen(final String screen) {
        // The screen name is set on the tracker rather than on the hit, so it stays in place for
        // later hits until the next pushScreen call.
        tracker.set(Fields.SCREEN_NAME, screen);
        tracker.send(MapBuilder.createAppView().build());
    }

    /**
     * The transaction hit takes its revenue, tax and shipping from the cart's pricing. An empty
     * purchasedItems list sends only that hit, and a null cart or list throws
     * NullPointerException.
     */
    public static void pushPurchase(final String transactionId, final Cart cart, final List<OrderReviewPage.OrderInfo.Entry> purchasedItems) {
        tracker.send(MapBuilder.createTransaction(
                transactionId,    // (String) Transaction ID
                GAConstants.AFFILIATION_IN_APP_STORE,   // (String) Affiliation
                (double) cart.getPricing().getGrandTotal(),                   // (Double) Order revenue (including tax and shipping)
                (double) cart.getPricing().getTax(),                     // (Double) Tax
                (double) cart.getPricing().getShipping(),                     // (Double) Shipping
                GAConstants.CURRENCY_CODE_USD)            // (String) Currency code
                .build()
        );

        // Each entry's title becomes the product name, its id the SKU and its dealType the
        // category. The transactionId is repeated so the items attach to the transaction above.
        for (final OrderReviewPage.OrderInfo.Entry item : purchasedItems)
            pushPurchasesItem(transactionId, item.title, item.id, item.dealType, item.price, item.quantity);
    }

    /**
     * Builds one item hit. The price and quantity are passed through unchanged, and the currency
     * is always USD.
     */
    private static void pushPurchasesItem(final String transactionId, final String name, final String sku, final String category, double price, long quantity) {
        tracker.send(MapBuilder.createItem(
                transactionId,     // (String) Transaction ID
                name,           // (String) Product Name
                sku,                   // (String) Product SKU
                category,             // (String) Product category
                price,
                quantity,
                GAConstants.CURRENCY_CODE_USD)             // (String) Currency code
                .build()
        );
    }
}
