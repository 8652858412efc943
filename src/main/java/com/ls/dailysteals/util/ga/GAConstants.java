/*
 * Holds the fixed strings that GAUtils sends to Google Analytics as event categories, actions,
 * labels, screen names and transaction fields. Callers pass these constants so every report sees
 * the same spelling.
 */
package com.ls.dailysteals.util.ga;

public class GAConstants {
    /**
     * GAUtils sends UI and menu events under CATEGORY_UI_ACTION and app-flow events under
     * CATEGORY_APP_FLOW.
     */
    public final static String CATEGORY_APP_FLOW = "appFlow";
    public final static String CATEGORY_UI_ACTION = "uiAction";

    /**
     * Reports match these values exactly, casing included. Renaming one splits data between the
     * old and new name. GAUtils supplies ACTION_MENU_ITEM_PRESSED itself, and callers pass the
     * others.
     */
    public final static String ACTION_SIGN_UP = "SignUp";
    public final static String ACTION_FACEBOOK_LOGIN = "FacebookLogin";
    public final static String ACTION_TWITTER_LOGIN = "TwitterLogin";
    public final static String ACTION_CONTACT_US = "ContactUs";
    public final static String ACTION_BUTTON_PRESS = "buttonPress";
    public final static String ACTION_MENU_ITEM_PRESSED = "menuItemPressed";
    public final static String ACTION_HEIST_PRODUCT_PRESSED = "heistProductPressed";
    public final static String ACTION_HEIST_COLLECTION_PRESSED = "heistCollectionPressed";
    public final static String ACTION_CHECKOUT_SUCCESS = "checkout_success";
    public final static String ACTION_PROMOCODE_USED = "promocode_used";

    /**
     * Optional labels paired with an action, such as ACTION_BUTTON_PRESS with LABEL_CART.
     */
    public final static String LABEL_GET_IT_NOW = "GET IT NOW";
    public final static String LABEL_CART = "Cart";
    public final static String LABEL_DELETE_FROM_CART = "DeleteFromCart";
    public final static String LABEL_CHECKOUT = "Checkout";
    public final static String LABEL_PLACE_ORDER = "Place Order";
    public final static String LABEL_GO_TO_STEP_3 = "Go To Step 3";
    public final static String LABEL_HEIST = "Heist";
    public final static String LABEL_MENU = "Menu";

    /**
     * Passed to GAUtils.pushScreen.
     */
    public final static String SCREEN_NAME_ICE_MONKEY_INDEX_PAGE = "Ice Monkey index page";
    public final static String SCREEN_NAME_ICE_MONKEY_PAGE = "Ice Monkey page";
    public final static String SCREEN_NAME_SHOPPING_CART = "Shopping Cart";
    public final static String SCREEN_NAME_HEISTS_INDEX_PAGE = "Heists index page";
    public final static String SCREEN_NAME_HEIST_PRODUCT_PAGE = "Heist product page";
    public final static String SCREEN_NAME_STEALS_INDEX_PAGE = "Steals index page";
    public final static String SCREEN_NAME_STEALS_PRODUCT_PAGE = "Steals product page";
    public final static String SCREEN_MENU_HEIST_COLLECTIONS_INDEX_PAGE = "Heist Collections index page";

    /**
     * Used by GAUtils.pushPurchase on the transaction and on each item hit.
     */
    public final static String CURRENCY_CODE_USD = "USD";
    public final static String AFFILIATION_IN_APP_STORE = "In-app Store";

    /**
     * Constants only, so the class cannot be instantiated.
     */
    private GAConstants() {

    }

}
