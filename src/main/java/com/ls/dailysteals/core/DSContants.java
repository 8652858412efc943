/*
 * Holds app-wide constants in one class that cannot be instantiated: integer codes for content
 * types, the table names, an invalid-URI marker, an authority string and fixed option lists for
 * returning an order.
 */
package com.ls.dailysteals.core;

public class DSContants {


    /**
     * The codes run consecutively from 3 to 13 with no gaps or repeats, so none of them equals
     * INVALID_URI (-1).
     */
    public static final int META = 3;
    public static final int IMAGE = 4;
    public static final int DEAL= 5;
    public static final int DEAL_COLLECTION = 6;
    public static final int HEIST = 7;
    public static final int HEIST_COLLECTION = 8;
    public static final int ORDERS = 9;
    public static final int SHOPPING_CART = 10;
    public static final int SHOPPING_CART_COLLECTION = 11;
    public static final int CREDIT_CARD = 12;
    public static final int ACCOUNT = 13;



    /**
     * There are eight table names for eleven codes, so the codes do not map one to one onto these
     * tables.
     */
    public static final String TABLE_NAME_META = "meta";
    public static final String TABLE_NAME_IMAGES = "images";
    public static final String TABLE_NAME_DEALS = "deals";
    public static final String TABLE_NAME_HEISTS = "heists";
    public static final String TABLE_NAME_ORDERS = "orders";
    public static final String TABLE_SHOPPING_CART = "cart";
    public static final String TABLE_NAME_CREDIT_CARDS = "cards";

    public static final String TABLE_NAME_ACCOUNTS = "accounts";



    /**
     * Uri invalid constant.
     */
    public static final int INVALID_URI = -1;

    public static final String AUTHORITY = "com.ls.dailysteals";

    private DSContants() {

    }


    public static class OrderData {

        public static String[] getReturnOrderTypes() {
            // Each call builds a new array, so a caller can change its copy without affecting
            // later calls.
            return new String[]{ "Refund", "Replacement"};
        }

        public static String[] getReturnOrderReason() {
            return new String[]{ "The item and the packaging are damaged",
                    "The item was damaged but the packaging was intact",
                    "The item received was defective",
                    "The item received was not the item ordered",
                    "The item received was missing parts",
                    "I changed my mind",
                    "The item I received is not as described",
                    "Other"};
        }
    }
}
