/*
 * Manages a local SQLite database that holds cached deals, heists and images, session data (meta
 * entries, orders and credit cards) and a shopping cart. It also supplies the column names, SQL
 * texts, WHERE clauses and cursor column indexes that code elsewhere uses to read that database.
 * Opening the database in the constructor makes SQLiteOpenHelper run onCreate or onUpgrade, which
 * build the tables through the private create methods. The cache and session tables can be dropped
 * and rebuilt at any time through clean and clearSessionCache, while the cart table is dropped
 * only during a version upgrade. Each nested query class pairs SQL text with constants that give
 * each column's position in the resulting cursor, and the constructor's static handle is shared
 * with OrdersQuery.DELETING.
 */
package com.ls.dailysteals.core.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.ls.dailysteals.core.rest.resource.deal.DealType;
import com.ls.dailysteals.core.rest.resource.element.Image;
import com.ls.dailysteals.core.rest.resource.orders.OrderType;
import com.ls.dailysteals.core.user.UserManager;

/**
 * Defines a data structure for storing application data: deals, heists, image sources, etc.
 */
public class DSProviderData extends SQLiteOpenHelper {

    /**
     * Column names for the tables below. Several tables reuse the same text: DEALS_TITLE,
     * HEISTS_TITLE and SHOPPING_CART_TITLE are all "title", and DEALS_HEIST_ID equals HEISTS_ID.
     * For that reason, the joins below prefix such columns with their table name.
     */
    public static final String DEALS_ID = "deal_id";
    public static final String DEALS_TITLE = "title";
    public static final String DEALS_TYPE = "type";
    public static final String DEALS_PRICE = "price";
    public static final String DEALS_RETAIL_PRICE = "retail_price";
    public static final String DEALS_TIMER = "timer";
    public static final String DEALS_HEIST_ID = "heist_id";
    public static final String DEALS_CATEGORY = "category";
    public static final String DEALS_SOLD_OUT = "sold_out";
    public static final String DEALS_TIMESTAMP = "timestamp";
    public static final String DEALS_DETAILS = "details";
    public static final String HEISTS_ID = "heist_id";
    public static final String HEISTS_TIMER = "timer";
    public static final String HEISTS_TIMESTAMP = "timestamp";
    public static final String HEISTS_TITLE = "title";
    public static final String IMAGES_ID = "image_id";
    public static final String IMAGES_TYPE = "type";
    public static final String IMAGES_SRC = "src";
    public static final String IMAGES_IS_MAIN = "is_main";
    public static final String CREDIT_CARDS_ID = "item_id";
    public static final String CREDIT_CARDS_TYPE = "type";
    public static final String CREDIT_CARDS_NUMBER = "number";
    public static final String CREDIT_CARDS_EXPIRATION_DATE = "expiration_date";
    public static final String CREDIT_CARDS_ADDRESS = "address";
    public static final String ORDERS_ID = "id";
    public static final String ORDERS_ITEM = "item";
    public static final String ORDERS_BILLING_INFO = "billing_info";
    public static final String ORDERS_AMOUNT = "amount";
    public static final String ORDERS_SHIPPING_METHOD = "shipping_method";
    public static final String ORDERS_TRACKING = "tracking";
    public static final String ORDERS_DATE = "date";
    public static final String ORDERS_SITE = "site";
    public static final String ORDERS_BILLING_ADDRESS = "billing_address";
    public static final String ORDERS_RETURN = "return";
    public static final String ORDERS_SHIPPING_ADDRESS = "shipping_address";
    public static final String ORDERS_ORDER_TYPE = "order_type";
    public static final String META_VALUE = "value";
    public static final String META_KEY = "key";
    public static final String SHOPPING_CART_ID = "item_id";
    public static final String SHOPPING_CART_TITLE = "title";
    public static final String SHOPPING_CART_PRICE = "price";
    public static final String SHOPPING_CART_QUANTITY = "quantity";
    public static final String SHOPPING_CART_MAX_QUANTITY = "max_quantity";
    /**
     * The scalar subquery yields the _id of the first deals row whose deal_id equals the bound
     * argument, so only one row is matched even when several rows share a deal_id. When nothing
     * matches, it yields NULL and no row is selected.
     */
    public static final String SELECTION_DEAL_BY_ID = "_id=(select _id FROM deals WHERE deal_id=?)";
    /**
     * Ends in "in " so the caller can append a parenthesized list of ids, giving for example
     * "image_id in (…)".
     */
    public static final String SELECTION_IMAGE_BY_ID = "image_id in ";
    /**
     * Matches meta rows whose key equals the bound argument. When no row has that key, the
     * subquery is NULL and the result is empty, the same as a plain equality test.
     */
    public static final String SELECTION_META_BY_KEY = "key=(select key FROM meta WHERE key=?)";
    public static final String SHOPPING_CART_OPTION_ID = "option_id";
    public static final String SHOPPING_CART_OPTION_NAME = "option_name";
    public static final String SHOPPING_CART_THUMB = "thumb";
    public static final String SHOPPING_CART_TIMESTAMP = "timestamp";
    public static final String SHOPPING_CART_DETAILS = "details";
    public static final String DATABASE_NAME = "provider.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which drops and
     * rebuilds every table and calls UserManager.onUpgrade.
     */
    public static final int DATABASE_VERSION = 4;
    public static final String SELECT_KEY = "SELECT";
    /**
     * Prepended straight onto full SQL statements in the query classes, with no space after it
     * (for example "SELECT_RAW_id, deals.deal_id FROM deals…"). The text therefore runs as SQL
     * only after whatever receives it removes the marker.
     */
    public static final String SELECT_KEY_RAW = "SELECT_RAW";
    /**
     * Static, so every call to the constructor overwrites it and all instances share it.
     * OrdersQuery.DELETING reads it, and it stays null until the first instance is built.
     */
    private static SQLiteDatabase db;

    /**
     * Read only in onUpgrade, which passes it to UserManager.init.
     */
    private Context context;

    /**
     * Prepares the database.
     *
     * @param context Context object
     */
    DSProviderData(final Context context) {
        // A null cursor factory means SQLiteOpenHelper uses its default cursors. The name and
        // version decide which file is opened and whether onCreate or onUpgrade runs.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        // On the first open, SQLiteOpenHelper runs onCreate for a new file, or onUpgrade when the
        // stored version is below DATABASE_VERSION. The tables therefore exist once the
        // constructor returns.
        db = getWritableDatabase();
    }

    void clean() {
        // Drops and rebuilds deals, heists, images, meta, orders and cards. The cart table and its
        // rows are left untouched.
        clearCache(getWritableDatabase());
    }

    /**
     * Creates a table for deals.
     *
     * @param db Database
     */
    private void createDeals(final SQLiteDatabase db) {
        // deal_id has no unique constraint, so several rows may hold the same id. The details
        // column may be NULL, and DealDetailsQuery matches only rows where it is set. There is no
        // IF NOT EXISTS here, so the table must be dropped before this runs again.
        db.execSQL("CREATE TABLE deals ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "deal_id TEXT NOT NULL, " +
                "title TEXT NOT NULL, " +
                "type TEXT, " +
                "price REAL NOT NULL, " +
                "retail_price REAL NOT NULL, " +
                "heist_id TEXT, " +
                "category TEXT, " +
                "timer TEXT NOT NULL, " +
                "sold_out TEXT NOT NULL, " +
                "timestamp INTEGER NOT NULL, " +
                "details BLOB)");
    }

    /**
     * Creates a table for the heists.
     *
     * @param db Database
     */
    private void createHeists(final SQLiteDatabase db) {
        // Created without IF NOT EXISTS, so calling this while the table exists throws. clearCache
        // and onUpgrade drop the table before recreating it.
        db.execSQL("CREATE TABLE heists ( " +
                " _id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "heist_id TEXT NOT NULL, " +
                "timer TEXT NOT NULL, " +
                "timestamp INTEGER NOT NULL, " +
                "title TEXT" + ")");
    }

    /**
     * Creates a table for image sources.
     *
     * @param db Database
     */
    private void createImages(final SQLiteDatabase db) {
        // image_id holds the id of the deal or heist the image belongs to, which is why the
        // queries below join on image_id=deal_id or image_id=heist_id. type stores an
        // Image.PreviewType name, and is_main=1 marks the image the list queries pick.
        db.execSQL("CREATE TABLE images ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "image_id TEXT NOT NULL, " +
                "src TEXT NOT NULL, " +
                "type TEXT NOT NULL, " +
                "is_main INTEGER" + ")");
    }

    /**
     * Creates a table for orders.
     *
     * @param db Database
     */
    private void createOrders(final SQLiteDatabase db) {
        // Thanks to IF NOT EXISTS, the second call in onCreate does nothing. onCreateCache has
        // already created orders through onCreateSessionCache.
        db.execSQL("CREATE TABLE IF NOT EXISTS orders ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "id TEXT, " +
                "item BLOB, " +
                "billing_info BLOB, " +
                "date TEXT, " +
                "order_type TEXT ," +
                "amount TEXT, " +
                "shipping_method TEXT, " +
                "tracking TEXT, " +
                "site TEXT, " +
                "billing_address BLOB, " +
                "return BLOB, " +
                "shipping_address BLOB" + ")");
    }

    /**
     * Creates a table for meta information.
     *
     * @param db Database
     */
    private void createMetaData(final SQLiteDatabase db) {
        // key is not unique, so several rows may share a key. OrdersQuery joins on it and returns
        // one row per matching meta row.
        db.execSQL("CREATE TABLE IF NOT EXISTS meta ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "key TEXT NOT NULL, " +
                "value BLOB" + ")");
    }

    /**
     * Creates a table for the shopping cart.
     *
     * @param db Database
     */
    private void createShoppingCart(final SQLiteDatabase db) {
        // Created without IF NOT EXISTS and only from onCreate. clean and clearSessionCache never
        // drop this table, so cart rows survive a cache reset. timestamp is TEXT here, whereas the
        // deals and heists tables store timestamps as INTEGER.
        db.execSQL("CREATE TABLE cart ( " +
                " _id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                " item_id TEXT NOT NULL, " +
                " title TEXT NOT NULL, " +
                " price REAL NOT NULL, " +
                " quantity INTEGER NOT NULL, " +
                " max_quantity INTEGER NOT NULL, " +
                " option_id TEXT, " +
                " option_name TEXT, " +
                " thumb TEXT NOT NULL, " +
                " timestamp TEXT NOT NULL, " +
                " details BLOB" + ")");
    }

    /**
     * Creates a table for credit cards.
     *
     * @param db Database
     */
    private void createCreditCards(final SQLiteDatabase db) {
        // The number column is TEXT, and CreditCardsQueryByNumber compares it against a bare
        // literal.
        db.execSQL("CREATE TABLE IF NOT EXISTS cards ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "item_id TEXT NOT NULL, " +
                " type TEXT NOT NULL, " +
                "number TEXT NOT NULL, " +
                "expiration_date TEXT NOT NULL, " +
                "address BLOB" + ")");
    }

    /**
     * Clears the cached data.
     *
     * @param db Database
     */
    private void clearCache(final SQLiteDatabase db) {
        // The drops must come before onCreateCache, because deals, heists and images are created
        // without IF NOT EXISTS and would otherwise fail. The session tables are rebuilt by
        // clearSessionCache, and the later onCreateSessionCache call from onCreateCache then does
        // nothing because of IF NOT EXISTS.
        db.execSQL("DROP TABLE IF EXISTS deals");
        db.execSQL("DROP TABLE IF EXISTS heists");
        db.execSQL("DROP TABLE IF EXISTS images");
        clearSessionCache(db);
        onCreateCache(db);
    }

    /**
     * Clears session cache (credit cards, users meta and orders).
     */
    void clearSessionCache() {
        // Gets a writable handle through the helper, so it works even if the static handle belongs
        // to another instance.
        clearSessionCache(getWritableDatabase());
    }

    /**
     * Clears session cache (credit cards, users meta and orders).
     *
     * @param db Database
     */
    private void clearSessionCache(final SQLiteDatabase db) {
        // Drops only the session tables. Deals, heists, images and cart keep their rows, and the
        // three dropped tables come back empty.
        db.execSQL("DROP TABLE IF EXISTS meta");
        db.execSQL("DROP TABLE IF EXISTS orders");
        db.execSQL("DROP TABLE IF EXISTS cards");
        onCreateSessionCache(db);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // Creates deals, heists, images, meta, orders and cards through onCreateCache, then cart.
        // The createOrders call afterwards finds orders already present.
        onCreateCache(db);
        createShoppingCart(db);
        createOrders(db);
    }

    /**
     * Creates cache tables.
     *
     * @param db Database
     */
    private void onCreateCache(final SQLiteDatabase db) {
        // Order matters only for the first three statements, which lack IF NOT EXISTS. They
        // succeed here because these tables were just dropped or never existed.
        createDeals(db);
        createHeists(db);
        createImages(db);
        onCreateSessionCache(db);
    }

    /**
     * Creates session cache tables.
     */
    private void onCreateSessionCache(final SQLiteDatabase db) {
        // All three statements use IF NOT EXISTS, so this method can run on a database where the
        // tables already exist.
        createMetaData(db);
        createOrders(db);
        createCreditCards(db);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db,
                          final int oldVersion,
                          final int newVersion) {
        // clearCache leaves empty, rebuilt cache and session tables. The drops that follow remove
        // cart, deals, heists, images and orders again so that onCreate can create them without
        // errors. meta and cards are not dropped a second time, so they stay from the clearCache
        // rebuild, already empty.
        clearCache(db);
        db.execSQL("DROP TABLE IF EXISTS 'cart'");
        db.execSQL("DROP TABLE IF EXISTS 'deals'");
        db.execSQL("DROP TABLE IF EXISTS 'heists'");
        db.execSQL("DROP TABLE IF EXISTS 'images'");
        db.execSQL("DROP TABLE IF EXISTS 'orders'");
        // Runs after the drops and before onCreate, so at this point the cart, deal, heist, image
        // and orders tables do not exist.
        final UserManager userManager = UserManager.init(context);
        userManager.onUpgrade();
        onCreate(db);
    }

    /**
     * Represent a Cursor containing deals.
     */
    public static final class DealsQuery {

        /**
         * An inner join, so a deal with no main icon image is left out, and a deal with two such
         * images appears twice. Result positions are _id 0, deal_id 1, title 2, price 3,
         * retail_price 4, category 5, src 6, timer 7, timestamp 8, sold_out 9. Only Steals-type
         * deals that belong to no heist are kept.
         */
        public static final String SELECTION = SELECT_KEY_RAW + "deals._id AS _id, " +
                "deals.deal_id, " +
                "deals.title, " +
                "deals.price, " +
                "deals.retail_price, " +
                "deals.category, " +
                "images.src, " +
                "deals.timer, " +
                "deals.timestamp, " +
                "deals.sold_out " +
                "FROM deals " +
                "JOIN images ON " + IMAGES_ID + "=" + DEALS_ID + " " +
                "WHERE " +
                "images." + IMAGES_TYPE + "='" + Image.PreviewType.icon + "' AND " +
                "images." + IMAGES_IS_MAIN + "=1 AND " +
                "deals." + DEALS_TYPE + " = '" + DealType.Steals.name() + "' AND " +
                "deals.heist_id IS NULL " +
                "ORDER BY _id";

        /**
         * Names three columns for a projection-based query. The index constants below refer to
         * positions in the raw statement's result, not to positions in this array.
         */
        public static final String[] PROJECTION = new String[]{
                DEALS_TITLE,
                DEALS_PRICE,
                DEALS_RETAIL_PRICE
        };

        /**
         * Position 0 is the row's _id, so ID points at column 1, the deal_id. For example,
         * getString(ID) returns the deal's own id rather than the row number.
         */
        public static final int ID = 1;

        public static final int TITLE = 2;

        public static final int PRICE = 3;

        public static final int RETAIL_PRICE = 4;

        public static final int CATEGORY = 5;

        public static final int IMAGE_SRC = 6;

        public static final int TIMER = 7;

        public static final int TIMESTAMP = 8;

        public static final int SOLD_OUT = 9;

    }

    /**
     * Represent a Cursor containing a deal's details.
     */
    public static final class DealDetailsQuery {

        /**
         * Index constants 0 to 4 follow the order of this array. DETAILS is 0, for example,
         * because DEALS_DETAILS comes first.
         */
        public static final String[] PROJECTION = new String[]{
                DEALS_DETAILS,
                DEALS_TIMESTAMP,
                DEALS_HEIST_ID,
                DEALS_TIMER,
                DEALS_TYPE
        };

        public static final int DETAILS = 0;

        public static final int TIMESTAMP = 1;

        public static final int HEIST_ID = 2;

        public static final int TIMER = 3;

        public static final int TYPE = 4;

        /**
         * dealId goes into the SQL bare. Because deal_id has TEXT affinity, SQLite converts a
         * numeric literal such as 42 to '42' before comparing. The IS NOT NULL test means a deal
         * stored without details yields no row.
         */
        public static final String SELECTION(final String dealId) {
            return "_id=(SELECT _id FROM deals WHERE " +
                    DEALS_DETAILS + " IS NOT NULL AND " +
                    DEALS_ID + "=" + dealId + ")";
        }

    }

    /**
     * Represent a Cursor containing the title of a deal.
     */
    public static final class DealTitleQuery {

        public static final String[] PROJECTION = new String[]{
                DEALS_TITLE
        };

        public static final int TITLE = 0;

        public static final String SELECTION(final String dealId) {
            // Unlike DealDetailsQuery, this does not filter on details, so any stored deal with
            // that id matches, and the subquery picks the first such row.
            return "_id=(SELECT _id FROM " +
                    "deals WHERE deals." + DEALS_ID + "=" + dealId + ")";
        }

    }

    /**
     * Represent a Cursor containing the title of a heist.
     */
    public static final class HeistTitleQuery {

        public static final String[] PROJECTION = new String[]{
                HEISTS_TITLE
        };

        public static final int TITLE = 0;

        /**
         * The heist's id goes in as the selection argument.
         */
        public static final String SELECTION() {
            // Picks the first heists row with the bound id, so duplicate heist ids still give at
            // most one row.
            return "_id=(SELECT _id FROM " +
                    "heists WHERE heists." + HEISTS_ID + "=?)";
        }

    }

    /**
     * Represent a Cursor containing row ids and ids of deals outside heists.
     */
    public static final class DealRowIdQuery {

        /**
         * Returns every deal that has no heist_id, of any type. _id is at position 0 and deal_id
         * at position 1.
         */
        public static final String SELECTION = SELECT_KEY_RAW + "_id, " +
                "deals.deal_id FROM deals WHERE deals." + DEALS_HEIST_ID + " IS NULL";

        public static final int ID = 0;

        public static final int DEAL_ID = 1;

    }

    /**
     * Represent a Cursor containing row ids and ids of heists.
     */
    public static final class HeistRowIdQuery {

        /**
         * Lists every stored heist without filtering, with _id at position 0 and heist_id at
         * position 1.
         */
        public static final String SELECTION = SELECT_KEY_RAW + "_id, " +
                "heists." + HEISTS_ID + " FROM heists";

        public static final int ID = 0;

        public static final int HEIST_ID = 1;
    }

    /**
     * Represent a Cursor containing heists with their main images.
     */
    public static final class HeistQuery {

        /**
         * Joins each heist to its images through image_id=heist_id and keeps only the main image
         * of the original preview type. A heist with no such image is left out. Positions are _id
         * 0, heist_id 1, timer 2, src 3, title 4, timestamp 5.
         */
        public static final String SELECTION = SELECT_KEY_RAW + "heists._id AS _id, " +
                "heists." + HEISTS_ID + ", " +
                "heists." + HEISTS_TIMER + ", " +
                "images." + IMAGES_SRC + ", " +
                "heists." + HEISTS_TITLE + ", " +
                "heists." + HEISTS_TIMESTAMP + " " +
                "FROM heists " +
                "JOIN images " +
                "ON " + IMAGES_ID + "=" + HEISTS_ID + " " +
                "WHERE " +
                "images.type='" + Image.PreviewType.original + "' AND " +
                "images.is_main=1 " +
                "ORDER BY _id";

        public static final String[] PROJECTION = {
                HEISTS_TIMER
        };

        /**
         * Like DealsQuery, position 0 is the row id and ID is column 1, the heist_id.
         */
        public static final int ID = 1;

        public static final int TIMER = 2;

        public static final int IMAGE_SRC = 3;

        public static final int TITLE = 4;

        public static final int TIMESTAMP = 5;

    }

    /**
     * Represent a Cursor containing a heist's deals' row ids and ids.
     */
    public static final class HeistDealRowIdQuery {

        public static final int ID = 0;

        public static final int DEAL_ID = 1;

        public static final String SELECTION(final String heistId) {
            // heistId is inserted bare. Every deal carrying that heist_id is returned, whatever
            // its type and whether or not it has images.
            return SELECT_KEY_RAW + "_id, " +
                    "deals." + DEALS_ID + " " +
                    "FROM deals " +
                    "WHERE deals." + DEALS_HEIST_ID + "=" + heistId;
        }

    }

    /**
     * Represent a Cursor containing a heist's deals.
     */
    public static final class HeistCollectionQuery {

        /**
         * The positions here differ from DealsQuery: timestamp is 4, timer 5, sold_out 7 and src
         * 8. Columns 2, 3 and 6 hold title, price and retail_price but have no constants.
         */
        public static final int ID = 1;

        public static final int TIMER = 5;

        public static final int IMAGE_SRC = 8;

        public static final int SOLD_OUT = 7;

        public static final int TIMESTAMP = 4;

        public static final String[] PROJECTION = new String[]{
                DEALS_TITLE,
                DEALS_PRICE,
                DEALS_RETAIL_PRICE
        };

        public static String SELECTION(final String id) {
            // Keeps only Heists-type deals of the given heist that have a main icon image. id is
            // inserted bare, as in HeistDealRowIdQuery.
            return SELECT_KEY_RAW + "deals._id AS _id, " +
                    "deals." + DEALS_ID + ", " +
                    "deals." + DEALS_TITLE + ", " +
                    "deals." + DEALS_PRICE + ", " +
                    "deals." + DEALS_TIMESTAMP + ", " +
                    "deals." + DEALS_TIMER + ", " +
                    "deals." + DEALS_RETAIL_PRICE + ", " +
                    "deals." + DEALS_SOLD_OUT + ", " +
                    "images." + IMAGES_SRC + " " +
                    "FROM deals " +
                    "JOIN images " +
                    "ON " + IMAGES_ID + "=" + DEALS_ID + " " +
                    "WHERE " +
                    "images." + IMAGES_TYPE + "='" + Image.PreviewType.icon + "' AND " +
                    "deals." + DEALS_HEIST_ID + "=" + id + " AND " +
                    "deals." + DEALS_TYPE + " = '" + DealType.Heists.name() + "' AND " +
                    "images." + IMAGES_IS_MAIN + "=1 " +
                    "ORDER BY _id";
        }

    }

    /**
     * Represent a Cursor containing ICE MONKEY deals.
     */
    public static final class IceMonkeyQuery {

        public static final int ID = 1;

        public static final int SOLD_OUT = 5;

        public static final int IMAGE_SRC = 6;

        public static final String[] PROJECTION = new String[]{
                DEALS_TITLE,
                DEALS_PRICE,
                DEALS_RETAIL_PRICE
        };

        public static String SELECTION() {
            // Uses the medium preview instead of icon and does not filter on heist_id. Positions
            // are _id 0, deal_id 1, title 2, price 3, retail_price 4, sold_out 5, src 6.
            return SELECT_KEY_RAW + "deals._id AS _id, " +
                    "deals." + DEALS_ID + ", " +
                    "deals." + DEALS_TITLE + ", " +
                    "deals." + DEALS_PRICE + ", " +
                    "deals." + DEALS_RETAIL_PRICE + ", " +
                    "deals." + DEALS_SOLD_OUT + ", " +
                    "images." + IMAGES_SRC + " " +
                    "FROM deals " +
                    "JOIN images " +
                    "ON " + IMAGES_ID + "=" + DEALS_ID + " " +
                    "WHERE " +
                    "images." + IMAGES_TYPE + "='" + Image.PreviewType.medium + "' AND " +
                    "images." + IMAGES_IS_MAIN + "=1 AND " +
                    "deals." + DEALS_TYPE + " = '" + DealType.Ice_Monkey.name() + "' " +
                    "ORDER BY _id";
        }

    }

    /**
     * Represent a Cursor containing meta data.
     */
    public static final class MetaDataQuery {

        public static final String[] PROJECTION = new String[]{
                META_VALUE
        };

        public static final int VALUE = 0;

        /**
         * Exact match. The key is placed inside single quotes as given.
         */
        public static final String SELECTION(final String key) {
            return META_KEY + " = '" + key + "'";
        }

        public static final String SELECTION_LIKE(final String key) {
            // Prefix match: the key "cart" matches "cart" and "cart_1", for example. SQLite's LIKE
            // ignores ASCII case by default, and any % or _ inside the key act as wildcards.
            return META_KEY + " LIKE '" + key + "%'";
        }

    }

    /**
     * Represent a Cursor containing orders.
     */
    public static final class OrdersQuery {

        public static final String[] PROJECTION = new String[]{
                ORDERS_DATE,
                ORDERS_ID,
                ORDERS_AMOUNT
        };

        public static final String SELECTION(final OrderType type) {
            // Joins orders to meta on order_type=key. Each order of the given type therefore
            // appears once for every meta row keyed by the type's name, and orders with no such
            // meta row are left out. Positions are _id 0, id 1, order_type 2, amount 3, item 4,
            // date 5, return 6, key 7, value 8.
            return SELECT_KEY_RAW
                    + "orders._id, "
                    + "orders.id, "
                    + "orders." + ORDERS_ORDER_TYPE + ", "
                    + "orders.amount, "
                    + "orders.item, "
                    + "orders.date, "
                    + "orders." + ORDERS_RETURN + ", "
                    + "meta.key, "
                    + "meta.value "
                    + "FROM orders "
                    + "JOIN meta ON "
                    + ORDERS_ORDER_TYPE
                    + "=" + META_KEY + " "
                    + "WHERE orders." + ORDERS_ORDER_TYPE
                    + "='" + type.name() + "'";
        }

        /**
         * Deletes all orders of the given type.
         */
        public static void DELETING(final OrderType type) {
            // Runs at once on the static handle and returns nothing. If no DSProviderData has been
            // constructed yet, that handle is still null.
            final String deletion = "DELETE FROM orders WHERE orders." + ORDERS_ORDER_TYPE
                    + "='" + type.name() + "'";
            db.execSQL(deletion);
        }

        public static final String SELECTION(final String orderId) {
            // Matches by the server-side order id column, not by the row's _id.
            return "id='" + orderId + "'";
        }

        public static final String SELECTION() {
            // A null selection puts no WHERE filter on the query, so every row is returned.
            return null;
        }

    }

    /**
     * Represent a Cursor containing credit cards.
     */
    public static final class CreditCardsQuery {

        /**
         * Positions follow the cards table's column order, from _id at 0 to address at 5.
         */
        public static final int ID = 0;

        public static final int ITEM_ID = 1;

        public static final int TYPE = 2;

        public static final int NUMBER = 3;

        public static final int EXPIRATION_DATE = 4;

        public static final int ADDRESS = 5;

        public static final String[] PROJECTION = new String[]{
                CREDIT_CARDS_TYPE,
                CREDIT_CARDS_EXPIRATION_DATE
        };

        public static final String SELECTION(final String id) {
            // id is inserted bare and compared to the TEXT item_id column. Only the first card row
            // with that id is matched.
            return "_id=(SELECT _id FROM " +
                    "cards WHERE item_id=" + id + ")";
        }

        public static final String SELECTION() {
            return null;
        }

    }

    /**
     * Represent a Cursor containing a credit card found by its number.
     */
    public static final class CreditCardsQueryByNumber {

        public static final int ID = 0;

        public static final String[] PROJECTION = new String[]{
                CREDIT_CARDS_ID
        };

        public static final String SELECTION(final String number) {
            // number is inserted bare and compared to the TEXT number column. A numeric literal is
            // converted to text first, and only the first matching card row is returned.
            return "_id=(SELECT _id FROM " +
                    "cards WHERE number=" + number + ")";
        }

        public static final String SELECTION() {
            return null;
        }

    }

    /**
     * Represent a Cursor containing the quantities of shopping cart items.
     */
    public static final class ShoppingCartCountQuery {

        public static final int QUANTITY = 0;

        public static final String SELECTION() {
            // Returns one quantity row per cart row, with no aggregation. An empty cart gives an
            // empty cursor.
            return SELECT_KEY_RAW + "cart." + SHOPPING_CART_QUANTITY + " " +
                    "FROM cart";
        }

    }

    /**
     * Represent a Cursor containing a shopping cart item.
     */
    public static final class ShoppingCartPresenceQuery {

        public static final String SELECTION(final String itemId) {
            // The caller learns whether the item is in the cart from whether the cursor has any
            // rows. Every matching cart row, one per option, is returned.
            return SELECT_KEY_RAW + "cart." + SHOPPING_CART_ID + " " +
                    "FROM cart " +
                    "WHERE " + SHOPPING_CART_ID + " = " + itemId;
        }

    }

    /**
     * Represent a Cursor containing a shopping cart item.
     */
    public static final class ShoppingCartItemQuery {

        public static final int ITEM_ID = 0;

        public static final int OPTION_ID = 1;

        public static final int QUANTITY = 2;

        public static final int MAX_QUANTITY = 3;

        public static final String SELECTION(final String itemId) {
            // Returns every cart row for the item, one row per stored option. Positions are
            // item_id 0, option_id 1, quantity 2, max_quantity 3.
            return SELECT_KEY_RAW + "cart." + SHOPPING_CART_ID + ", " +
                    "cart." + SHOPPING_CART_OPTION_ID + ", " +
                    "cart." + SHOPPING_CART_QUANTITY + ", " +
                    "cart." + SHOPPING_CART_MAX_QUANTITY + " " +
                    "FROM cart " +
                    "WHERE " + SHOPPING_CART_ID + " = " + itemId;
        }

    }

    /**
     * Represent a Cursor containing a title from the shopping cart's item.
     */
    public static final class ShoppingCartItemTitleQuery {

        public static final String[] PROJECTION = new String[]{
                SHOPPING_CART_TITLE
        };

        public static final int TITLE = 0;

        public static final String SELECTION(final String itemId) {
            // Matches only the first cart row with that item_id, so when one item is stored with
            // several options, only the first of them is used.
            return "_id=(SELECT _id FROM " +
                    "cart WHERE " + SHOPPING_CART_ID + "=" + itemId + ")";
        }

    }

    /**
     * Represent a Cursor containing a shopping cart item's details.
     */
    public static final class ShoppingCartItemDetailsQuery {

        public static final String[] PROJECTION = new String[]{
                SHOPPING_CART_TIMESTAMP,
                SHOPPING_CART_DETAILS,
        };

        public static final int TIMESTAMP = 0;

        public static final int DETAILS = 1;

        public static final String SELECTION(final String itemId) {
            // Ignores option_id and matches the first cart row stored for the item.
            return "_id=(SELECT _id FROM " +
                    "cart WHERE " + SHOPPING_CART_ID + "=" + itemId + ")";
        }

        public static final String SELECTION(final String itemId,
                                             final String optionId) {
            // Both ids are inserted bare. A row whose option_id is NULL never matches, because
            // NULL=x is never true in SQL.
            return "_id=(SELECT _id FROM " +
                    "cart WHERE " + SHOPPING_CART_ID + "=" + itemId
                    + " AND " + SHOPPING_CART_OPTION_ID + "=" + optionId + ")";
        }

    }

    /**
     * Represent a Cursor containing a shopping cart item.
     */
    public static final class ShoppingCartItemCollectionQuery {

        public static final String[] PROJECTION = new String[]{
                SHOPPING_CART_TITLE,
                SHOPPING_CART_PRICE,
                SHOPPING_CART_THUMB
        };

        /**
         * Positions in the raw statement's result, where _id is 0 and item_id is 1, down to
         * details at 10.
         */
        public static final int ITEM_ID = 1;

        public static final int TITLE = 2;

        public static final int PRICE = 3;

        public static final int QUANTITY = 4;

        public static final int MAX_QUANTITY = 5;

        public static final int OPTION_ID = 6;

        public static final int OPTION_NAME = 7;

        public static final int IMAGE_SRC = 8;

        public static final int TIMESTAMP = 9;

        public static final int DETAILS = 10;

        public static final String SELECTION(final String itemId,
                                             final String optionId) {
            // TextUtils.isEmpty is true for both null and "", and in that case no option filter is
            // applied. Both arguments are comma-separated lists. For example, with itemId "5,7"
            // and optionId "2", the rows (5, option 2) and (7, no option) are kept, while (5,
            // option 4) is dropped. The inner SELECT limits both OR branches to the listed items.
            if (!TextUtils.isEmpty(optionId)) {
                return SELECT_KEY_RAW + "_id, " +
                        SHOPPING_CART_ID + ", " +
                        SHOPPING_CART_TITLE + ", " +
                        SHOPPING_CART_PRICE + ", " +
                        SHOPPING_CART_QUANTITY + ", " +
                        SHOPPING_CART_MAX_QUANTITY + ", " +
                        SHOPPING_CART_OPTION_ID + ", " +
                        SHOPPING_CART_OPTION_NAME + ", " +
                        SHOPPING_CART_THUMB + ", " +
                        SHOPPING_CART_TIMESTAMP + ", " +
                        SHOPPING_CART_DETAILS + " " +
                        "FROM " +
                        " (SELECT * FROM cart WHERE " + SHOPPING_CART_ID + " IN (" + itemId + "))" +
                        " WHERE " + SHOPPING_CART_OPTION_ID + " IN (" + optionId + ")" +
                        " OR " + SHOPPING_CART_OPTION_ID + " IS NULL";
            } else {
                return SELECT_KEY_RAW + "_id, " +
                        SHOPPING_CART_ID + ", " +
                        SHOPPING_CART_TITLE + ", " +
                        SHOPPING_CART_PRICE + ", " +
                        SHOPPING_CART_QUANTITY + ", " +
                        SHOPPING_CART_MAX_QUANTITY + ", " +
                        SHOPPING_CART_OPTION_ID + ", " +
                        SHOPPING_CART_OPTION_NAME + ", " +
                        SHOPPING_CART_THUMB + ", " +
                        SHOPPING_CART_TIMESTAMP + ", " +
                        SHOPPING_CART_DETAILS + " " +
                        "FROM cart " +
                        "WHERE " + SHOPPING_CART_ID + " IN (" + itemId + ")";
            }

        }

    }

    /**
     * Represent a Cursor containing image sources.
     */
    public static final class ImagesSrcQuery {

        public static final String SELECTION(final String selection,
                                             final String type) {
            // DISTINCT returns each listed id at most once. An id is returned only if it has at
            // least one image of the given type, so listed ids with no such image are absent from
            // the result.
            return SELECT_KEY_RAW + " DISTINCT " + IMAGES_ID + " FROM " +
                    "images WHERE "
                    + "type = '" + type + "' AND "
                    + IMAGES_ID + " IN(" + selection + ")";
        }

    }

    /**
     * Represent a Cursor containing prices, quantities and details of shopping cart items.
     */
    public static final class OrderSummaryQuery {
        /**
         * Names two columns for a projection-based query. The index constants below refer instead
         * to the raw statement, where _id is 0, price 1, quantity 2 and details 3.
         */
        public static final String[] PROJECTION = new String[]{
                "quantity","details"
        };

        public static final int PRICE = 1;
        public static final int QUANTITY = 2;
        public static final int DETAILS = 3;

        public static final String SELECTION(final String id,
                                             final String optionId) {
            // Filters the same way as ShoppingCartItemCollectionQuery. With options given, rows
            // whose option_id is in the list or NULL are kept among the listed items; with no
            // options, every row of the listed items is kept.
            if (!TextUtils.isEmpty(optionId)) {
                return SELECT_KEY_RAW + "_id, " +
                        SHOPPING_CART_PRICE + ", " +
                        SHOPPING_CART_QUANTITY + ", " +
                        SHOPPING_CART_DETAILS + " " +
                        "FROM " +
                        " (SELECT * FROM cart WHERE " + SHOPPING_CART_ID + " IN (" + id + "))" +
                        " WHERE " + SHOPPING_CART_OPTION_ID + " IN (" + optionId + ")" +
                        " OR " + SHOPPING_CART_OPTION_ID + " IS NULL";
            } else {
                return SELECT_KEY_RAW + "_id, " +
                        SHOPPING_CART_PRICE + ", " +
                        SHOPPING_CART_QUANTITY + ", " +
                        SHOPPING_CART_DETAILS + " " +
                        "FROM cart " +
                        "WHERE " + SHOPPING_CART_ID + " IN (" + id + ")";
            }

        }
    }

}
