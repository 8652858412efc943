/*
 * Gives the app one SQLite store, held by DSProviderData, through a ContentProvider, plus static
 * helpers that the rest of the app calls through the application's ContentResolver. The helpers
 * build selections, often with the query classes in DSProviderData, and send them to content URIs.
 * Those calls reach the instance methods below, which use the URI's first path segment as the
 * table name. A selection that contains the marker SELECT_RAW is run as raw SQL instead of as a
 * table query. onCreate must run first, because it creates the data field that every instance
 * method uses.
 */
package com.ls.dailysteals.core.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.ls.dailysteals.core.DSContants;
import com.ls.dailysteals.core.app.DSApplication;
import com.ls.dailysteals.core.rest.resource.ResourceParser;
import com.ls.dailysteals.core.rest.resource.card.CreditCard;
import com.ls.dailysteals.core.rest.resource.card.CreditCardCollection;
import com.ls.dailysteals.core.rest.resource.cart.ShoppingCartItem;
import com.ls.dailysteals.core.rest.resource.deal.DealCollection;
import com.ls.dailysteals.core.rest.resource.deal.DealDetailsV1;
import com.ls.dailysteals.core.rest.resource.element.Address;
import com.ls.dailysteals.core.rest.resource.element.BillingInfo;
import com.ls.dailysteals.core.rest.resource.element.Image;
import com.ls.dailysteals.core.rest.resource.element.Option;
import com.ls.dailysteals.core.rest.resource.heist.HeistCollection;
import com.ls.dailysteals.core.rest.resource.orders.Item;
import com.ls.dailysteals.core.rest.resource.orders.Order;
import com.ls.dailysteals.core.rest.resource.orders.OrderType;
import com.ls.dailysteals.core.rest.resource.orders.OrdersCollection;
import com.ls.dailysteals.core.rest.resource.orders.Return;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class DSProvider extends ContentProvider {
    /**
     * Set in onCreate and used by every instance method; until onCreate runs it is null.
     */
    private DSProviderData data;

    /**
     * Maps paths under the authority to DSContants codes. "meta", "orders" and "cards" each map to
     * one code with and without an id segment, so delete and update tell the two apart by counting
     * path segments.
     */
    public static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        sUriMatcher.addURI("com.ls.dailysteals", "deals", DSContants.DEAL_COLLECTION);
        sUriMatcher.addURI("com.ls.dailysteals", "heists", DSContants.HEIST_COLLECTION);
        sUriMatcher.addURI("com.ls.dailysteals", "deals/#", DSContants.DEAL);
        sUriMatcher.addURI("com.ls.dailysteals", "heists/#", DSContants.HEIST);
        sUriMatcher.addURI("com.ls.dailysteals", "images", DSContants.IMAGE);
        sUriMatcher.addURI("com.ls.dailysteals", "meta", DSContants.META);
        sUriMatcher.addURI("com.ls.dailysteals", "meta/#", DSContants.META);
        sUriMatcher.addURI("com.ls.dailysteals", "orders/#", DSContants.ORDERS);
        sUriMatcher.addURI("com.ls.dailysteals", "orders", DSContants.ORDERS);
        sUriMatcher.addURI("com.ls.dailysteals", "cart", DSContants.SHOPPING_CART_COLLECTION);
        sUriMatcher.addURI("com.ls.dailysteals", "cart/#", DSContants.SHOPPING_CART);
        sUriMatcher.addURI("com.ls.dailysteals", "cards", DSContants.CREDIT_CARD);
        sUriMatcher.addURI("com.ls.dailysteals", "cards/#", DSContants.CREDIT_CARD);
        sUriMatcher.addURI("com.ls.dailysteals", "accounts", DSContants.ACCOUNT);

    }

    /**
     * The deals string is placed as-is inside the IN (...) list, so callers pass comma-separated
     * ids: "12,15" with type T gives image_id in (12,15) AND type='T'. The result array is sized
     * from getCount and holds the src column of each row, in cursor order.
     */
    public static String[] readImageSrc(String deals, Image.PreviewType type) {
        Cursor cursor = getCR().query(Image.CONTENT_URI, null, "image_id in (" + deals + ")" + " AND type=" + "'" + type.name() + "'", null, null);
        String[] contentUrl = new String[cursor.getCount()];
        int i = 0;
        try {
            while (cursor.moveToNext()) {
                contentUrl[i++] = cursor.getString(cursor.getColumnIndex("src"));
            }
        } finally {
            cursor.close();
        }
        return contentUrl;
    }

    /**
     * Joins the map's keys with commas and returns the image_id column of every matching row, not
     * src. The result can be shorter than the key set when some deals have no image of the given
     * type.
     */
    public static String[] readDealsWithImagesSrc(Map<String, List<Image>> images, Image.PreviewType type) {
        String deals = TextUtils.join(",", images.keySet());
        String[] contentUrl = null;
        Cursor cursor = null;
        try {
            cursor = getCR().query(Image.CONTENT_URI, null,
                    DSProviderData.ImagesSrcQuery.SELECTION(deals, type.name()), null, null);
            contentUrl = new String[cursor.getCount()];
            int i = 0;
            while (cursor.moveToNext()) {
                contentUrl[i++] = cursor.getString(cursor.getColumnIndex("image_id"));
            }
        } finally {
            cursor.close();
        }
        return contentUrl;
    }

    /**
     * Maps each card's item id to its local _id, using the column positions in CreditCardsQuery.
     * If two rows share an item id, the later row's _id wins.
     */
    public static HashMap<String, Integer> readRowId(CreditCardCollection cards) {
        HashMap<String, Integer> idsMapping = new HashMap<String, Integer>();
        Cursor cursor = getCR().query(CreditCard.CONTENT_URI, null,
                DSProviderData.CreditCardsQuery.SELECTION(), null, null);
        try {
            while (cursor.moveToNext()) {
                int rowId = cursor.getInt(DSProviderData.CreditCardsQuery.ID);
                String id = cursor.getString(DSProviderData.CreditCardsQuery.ITEM_ID);
                idsMapping.put(id, rowId);
            }
        } finally {
            cursor.close();
        }
        return idsMapping;
    }

    /**
     * With a heist id, the HeistDealRowIdQuery selection is used. Without one, only deals whose
     * heist_id is NULL are read. The raw literal becomes "SELECT _id, deals.deal_id ..." inside
     * query(), which is why columns 0 and 1 are row id and deal id.
     */
    public static HashMap<String, Integer> readRowId(DealCollection deals, String heistId) {
        HashMap<String, Integer> idsMapping = new HashMap<String, Integer>();
        String query;
        if(heistId != null) {
            query = DSProviderData.HeistDealRowIdQuery.SELECTION(heistId);
        } else {
            query = "SELECT_RAW_id, deals.deal_id FROM deals WHERE deals.heist_id IS NULL";
        }
        Cursor cursor = getCR().query(DealCollection.CONTENT_URI, null, query, null, null);
        try {
            while (cursor.moveToNext()) {
                int rowId = cursor.getInt(0);
                String id = cursor.getString(1);
                idsMapping.put(id, rowId);
            }
        } finally {
            cursor.close();
        }
        return idsMapping;
    }

    /**
     * Unlike the other overloads, the columns are found by name ("_id" and "id") on every row, so
     * this works whatever column order the OrdersQuery selection produces.
     */
    public static HashMap<String, Integer> readRowId(OrdersCollection orders) {
        HashMap<String, Integer> ordersMapping = new HashMap<String, Integer>();
        Cursor cursor = getCR().query(OrdersCollection.CONTENT_URI, null, DSProviderData.OrdersQuery.SELECTION(), null, null);
        try {
            while (cursor.moveToNext()) {
                int indexId = cursor.getColumnIndex("_id");
                int rowId = cursor.getInt(indexId);
                int indexOrderId = cursor.getColumnIndex("id");
                String id = cursor.getString(indexOrderId);
                ordersMapping.put(id, rowId);
            }
        } finally {
            cursor.close();
        }
        return ordersMapping;
    }

    /**
     * Raw query over every heist. It maps heist_id (column 1) to the local _id (column 0), with
     * later duplicates overwriting earlier ones.
     */
    public static HashMap<String, Integer> readRowId(HeistCollection heists) {
        HashMap<String, Integer> idsMapping = new HashMap<String, Integer>();
        Cursor cursor = getCR().query(HeistCollection.CONTENT_URI, null, "SELECT_RAW_id, heists.heist_id FROM heists", null, null);
        try {
            while (cursor.moveToNext()) {
                int rowId = cursor.getInt(0);
                String id = cursor.getString(1);
                idsMapping.put(id, rowId);
            }
        } finally {
            cursor.close();
        }
        return idsMapping;
    }

    /**
     * A null product is ignored. If a matching cart row exists, that row's stored quantity goes up
     * by one, capped at max_quantity, and the quantity argument is used only when a new row is
     * inserted. A product with an option matches only a row with the same option_id; one with no
     * matching option gets its own row.
     */
    public static void addToShoppingCart(DealDetailsV1 product, int quantity) {
        if (product == null) {
            return;
        }
        ShoppingCartItem item = new ShoppingCartItem();
        item.setProduct(product);
        item.setQuantity(quantity);
        ContentValues cv = new ContentValues();
        cv.put("item_id", item.getProduct().getId());
        cv.put("price", item.getProduct().getPrice());
        cv.put("title", item.getProduct().getTitle().getShortTitle());
        cv.put("thumb", item.getImagePreview().getSrc());
        cv.put("quantity", item.getQuantity());
        cv.put("max_quantity", product.getMaxQuantity());
        Option option = product.getOption();
        if (option != null) {
            cv.put("option_id", option.getId());
            cv.put("option_name", option.getText());
        } else {
            cv.putNull("option_id");
            cv.putNull("option_name");
        }
        // Records when the row was last written, on both insert and update.
        cv.put("timestamp", System.currentTimeMillis());
        // If serialization fails, the row is written without the details column.
        try {
            cv.put("details", ResourceParser.serialize(item.getProduct()));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Cursor c = null;
        try {
            c = getCR().query(ShoppingCartItem.CONTENT_URI, new String[]{"_id"},
                    DSProviderData.ShoppingCartItemQuery.SELECTION(product.getId()), null, null);
            // moveToFirst leaves the cursor on the first row for the no-option case that follows.
            boolean containItem = c.moveToFirst();
            boolean containItemWithOption = false;
            if (option != null && containItem) {
                // Breaking out on a match keeps the cursor on that row, so the reads below take
                // the matching option's values.
                do {
                    String optionId = c.getString(DSProviderData.ShoppingCartItemQuery.OPTION_ID);
                    if (TextUtils.equals(optionId, option.getId())) {
                        containItemWithOption = true;
                        break;
                    }
                } while (c.moveToNext());
            }

            boolean containItemId = containItem && containItemWithOption;
            // This holds only when the product has no option and some row with this item id
            // exists. The values are then read from the first such row.
            boolean containItemWithoutOption = containItem && option == null && !containItemWithOption;
            if (containItemWithoutOption || containItemId) {
                String itemId = c.getString(DSProviderData.ShoppingCartItemQuery.ITEM_ID);
                int quantityInDB = c.getInt(DSProviderData.ShoppingCartItemQuery.QUANTITY);
                int maxQuantityInDB = c.getInt(DSProviderData.ShoppingCartItemQuery.MAX_QUANTITY);
                // Example: stored 2 with max 3 gives 3, while stored 3 with max 3 stays at 3.
                // Repeated adds never exceed the stored max.
                if(quantityInDB < maxQuantityInDB) {
                    quantityInDB += 1;
                }
                // Overwrites the quantity put earlier, so an update writes the capped stored
                // count, not the caller's quantity.
                cv.put("quantity", quantityInDB);
                if (containItemWithoutOption) {
                    // Matches by item_id alone, so every row of this item gets the same values.
                    getCR().update(ShoppingCartItem.CONTENT_URI,
                            cv,
                            "item_id=?",
                            new String[] {itemId});
                } else if (containItemId) {
                    getCR().update(ShoppingCartItem.CONTENT_URI,
                            cv,
                            "item_id=? AND option_id=?",
                            new String[] {itemId, option.getId()});
                }
            } else {
                // This runs when the item is absent, or when it is present but not with this
                // option.
                getCR().insert(ShoppingCartItem.CONTENT_URI, cv);
            }
        } finally {
            if(c != null) c.close();
        }
    }

    /**
     * A null or empty optionId updates every row of the item; otherwise only the row with that
     * option changes. The quantity is written as given, without the max_quantity cap used in
     * addToShoppingCart.
     */
    public static void updateShoppingCartQuantity(String id, String optionId, int quantity) {
        ContentValues cv = new ContentValues();
        cv.put("quantity", quantity);
        if(TextUtils.isEmpty(optionId)) {
            getCR().update(ShoppingCartItem.CONTENT_URI, cv,
                    "item_id=?",
                    new String[]{String.valueOf(id)});
        } else {
            getCR().update(ShoppingCartItem.CONTENT_URI, cv,
                    "item_id=? AND option_id=?",
                    new String[] {String.valueOf(id), String.valueOf(optionId)});
        }
    }

    /**
     * True when the presence query returns at least one row.
     */
    public static boolean containsShoppingCartItem(String id) {
        Cursor cursor = getCR().query(ShoppingCartItem.CONTENT_URI, null, DSProviderData.ShoppingCartPresenceQuery.SELECTION(id), null, null);
        try {
            return cursor.getCount() != 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Finds the first matching row and deletes it by local row id, so at most one row is removed
     * per call. For example, row 7 gives the selection "_id=7".
     */
    public static void deleteShoppingCartItem(String id, String optionId) {
        Cursor cursor = null;
        try {
            if(TextUtils.isEmpty(optionId)) {
                cursor = getCR().query(ShoppingCartItem.CONTENT_URI,
                        new String[]{"_id"},
                        DSProviderData.ShoppingCartItemDetailsQuery.SELECTION(id),
                        null, null);
            } else {
                cursor = getCR().query(ShoppingCartItem.CONTENT_URI,
                        new String[]{"_id"},
                        DSProviderData.ShoppingCartItemDetailsQuery.SELECTION(id, optionId),
                        null, null);
            }
            if (cursor.moveToNext()) {
                int idRow = cursor.getInt(0);
                getCR().delete(ShoppingCartItem.CONTENT_URI, appendRowId(null, idRow), null);
            }
        } finally {
            if(cursor != null) cursor.close();
        }
    }

    /**
     * Returns the ID column of the first card whose number matches, or null when none does.
     */
    public static String getCreditCardIdByNumber(String number) {
        Cursor cursor = null;
        try {
            cursor = getCR().query(CreditCard.CONTENT_URI,
                    DSProviderData.CreditCardsQueryByNumber.PROJECTION,
                    DSProviderData.CreditCardsQueryByNumber.SELECTION(number),
                    null, null);
            if (cursor.moveToNext()) {
                return cursor.getString(DSProviderData.CreditCardsQueryByNumber.ID);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * The row id is appended to the URI instead of the selection. "cards/#" matches CREDIT_CARD,
     * so delete() turns row 4 into the selection "_id=4".
     */
    public static void deleteCreditCard(String id) {
        Cursor cursor = null;
        try {
            cursor = getCR().query(CreditCard.CONTENT_URI, new String[]{"_id"}, DSProviderData.CreditCardsQuery.SELECTION(id), null, null);
            if (cursor.moveToNext()) {
                int idRow = cursor.getInt(0);
                Uri newUri = ContentUris.withAppendedId(CreditCard.CONTENT_URI, idRow);
                getCR().delete(newUri, null, null);
            }
        } finally {
            if(cursor != null) cursor.close();
        }
    }

    /**
     * Reads only the first row and closes the cursor it is given, so the caller must not use or
     * close it afterwards. An empty cursor yields an Order with no fields set. Each serialized
     * column is decoded on its own, so one failure leaves only that field unset.
     */
    public static Order getOrder(Cursor cursor) {
        Order o = new Order();
        try {
            if (cursor.moveToFirst()) {
                int indexID = cursor.getColumnIndex("id");
                int indexItem = cursor.getColumnIndex("item");
                int indexBillingInfo = cursor.getColumnIndex("billing_info");
                int indexDate = cursor.getColumnIndex("date");
                int indexType = cursor.getColumnIndex("order_type");
                int indexAmount = cursor.getColumnIndex("amount");
                int indexShippingMethod = cursor.getColumnIndex("shipping_method");
                int indexTracking = cursor.getColumnIndex("tracking");
                int indexSite = cursor.getColumnIndex("site");
                int indexBillingAddress = cursor.getColumnIndex("billing_address");
                int indexReturn = cursor.getColumnIndex("return");
                int indexShippingAddress = cursor.getColumnIndex("shipping_address");
                o.setId(cursor.getInt(indexID));
                try {
                    Item item = (Item) ResourceParser.deserialize(cursor.getBlob(indexItem));
                    o.setItem(item);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    BillingInfo billingInfo = (BillingInfo) ResourceParser.deserialize(cursor.getBlob(indexBillingInfo));
                    o.setBillingInfo(billingInfo);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                o.setDate(cursor.getString(indexDate));
                // A null order_type is skipped. A name that is not an OrderType constant makes
                // valueOf throw IllegalArgumentException.
                String typeStr = cursor.getString(indexType);
                if (typeStr != null) {
                    o.setOrderType(OrderType.valueOf(typeStr));
                }
                o.setAmount(cursor.getString(indexAmount));
                o.setShippingMethod(cursor.getString(indexShippingMethod));
                o.setTracking(cursor.getString(indexTracking));
                o.setSite(cursor.getString(indexSite));
                try {
                    Address address = (Address) ResourceParser.deserialize(cursor.getBlob(indexBillingAddress));
                    o.setBillingAddress(address);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    Return returnObj = (Return) ResourceParser.deserialize(cursor.getBlob(indexReturn));
                    o.setReturnObj(returnObj);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    Address address = (Address) ResourceParser.deserialize(cursor.getBlob(indexShippingAddress));
                    o.setShippingAddress(address);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            cursor.close();
        }
        return o;
    }

    /**
     * Uses the application context, so the static helpers work without a caller-supplied Context.
     */
    private static ContentResolver getCR() {
        return DSApplication.getAppContext().getContentResolver();
    }

    private static String getId(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    /**
     * Example: ("item_id=?", 7) gives "_id=7 AND (item_id=?)", while a null or empty selection
     * gives "_id=7".
     */
    public static String appendRowId(String selection, long id) {
        return "_id=" + id
                + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
    }

    /**
     * Creates the store helper and calls clean() each time the provider is created, before any
     * query can reach it.
     */
    @Override
    public boolean onCreate() {
        data = new DSProviderData(getContext());
        data.clean();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        // Selections marked with SELECT_RAW are run as raw SQL
        if (!TextUtils.isEmpty(selection) && selection.contains("SELECT_RAW")) {
            selection = selection.replace("SELECT_RAW", "SELECT ");
            // On this path the projection, selectionArgs, sortOrder and URI are all ignored, and
            // the whole selection is the SQL statement. For example, "SELECT_RAW_id,
            // heists.heist_id FROM heists" runs as "SELECT _id, heists.heist_id FROM heists".
            cursor = data.getReadableDatabase().rawQuery(selection, null);
        } else {
            // The URI is not checked against sUriMatcher here; its first segment is used directly
            // as the table name.
            cursor = data.getReadableDatabase().query(getTable(uri), projection, selection, selectionArgs, null, null, sortOrder);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (sUriMatcher.match(uri)) {
            case DSContants.INVALID_URI:
                throw new IllegalArgumentException("Insert: Invalid URI: " + uri);
            default:
                // insertOrThrow throws SQLException on failure instead of returning -1. The table
                // name comes from the URI, so a row posted to ".../cart" returns ".../cart/12" for
                // new row 12.
                long rowId = data.getWritableDatabase().insertOrThrow(getTable(uri), null, values);
                return appendId(getTable(uri), rowId);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int numDeleted = 0;
        switch (sUriMatcher.match(uri)) {
            case DSContants.INVALID_URI:
                throw new IllegalArgumentException("Delete: Invalid URI: " + uri);
            // Account deletes touch no table; they only clear the session cache kept by
            // DSProviderData.
            case DSContants.ACCOUNT:
                data.clearSessionCache();
                break;
            case DSContants.IMAGE:
            case DSContants.DEAL:
            case DSContants.DEAL_COLLECTION:
            case DSContants.HEIST:
            case DSContants.HEIST_COLLECTION:
            case DSContants.ORDERS:
            case DSContants.SHOPPING_CART:
            case DSContants.CREDIT_CARD:
                // Collection URIs (no id segment) delete by the selection alone.
                if (uri.getPathSegments().size() > 1) {
                    // The # in the matched patterns ensures a numeric segment here, so
                    // Long.valueOf gets digits. The row id then narrows any caller selection.
                    selection = appendRowId(selection, Long.valueOf(getId(uri)));
                }
                // falls through to the delete below
            default:
                // Returns the number of rows removed. With a null selection, SQLite deletes every
                // row in the table.
                numDeleted += data.getWritableDatabase().delete(getTable(uri), selection, selectionArgs);
                break;
        }
        return numDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        switch (sUriMatcher.match(uri)) {
            case DSContants.INVALID_URI:
                throw new IllegalArgumentException("Update: Invalid URI: " + uri);
            case DSContants.IMAGE:
            case DSContants.DEAL:
            case DSContants.HEIST:
            case DSContants.ORDERS:
            case DSContants.SHOPPING_CART:
            case DSContants.CREDIT_CARD:
                // Only single-item URIs get the row id added. Collection codes, and codes not
                // listed, update by the caller's selection alone.
                if (uri.getPathSegments().size() > 1) {
                    selection = appendRowId(selection, Long.valueOf(getId(uri)));
                }
                break;
            default:
                break;
        }
        // Returns the number of rows changed.
        return data.getWritableDatabase().update(getTable(uri), values, selection, selectionArgs);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int numInserted = 0;
        SQLiteDatabase db = data.getWritableDatabase();
        db.beginTransaction();
        try {
            for (ContentValues cv : values) {
                long rowId = db.insertOrThrow(getTable(uri), null, cv);
                if (rowId <= 0) {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                numInserted++;
            }
        } finally {
            if (numInserted == values.length) {
                db.setTransactionSuccessful();
            }
            db.endTransaction();
        }
        return numInserted;
    }

    /**
     * Closes the database helper. The provider needs onCreate again to get a new one.
     */
    public void close() {
        data.close();
    }

    /**
     * Table name is the first path segment, e.g. "cart" for ".../cart/3". This works only because
     * each table is named like its path.
     */
    private String getTable(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    /**
     * Builds the returned URI from the table name, so it mirrors the URI that was inserted into.
     */
    private Uri appendId(String table, long id) {
        return ContentUris.withAppendedId(Uri.parse("content://com.ls.dailysteals/"
                + table), id);
    }

    /**
     * Returns the mime type of a corresponding Uri
     */
    @Override
    public String getType(Uri uri) {
        String type;
        // Only the deal and heist codes have MIME types; every other matched URI returns null.
        switch (sUriMatcher.match(uri)) {
            case DSContants.DEAL_COLLECTION:
            case DSContants.HEIST_COLLECTION:
                type = CONTENT_TYPE;
                break;
            case DSContants.DEAL:
            case DSContants.HEIST:
                type = CONTENT_ITEM_TYPE;
                break;
            case DSContants.INVALID_URI:
                throw new IllegalArgumentException("GetType: Invalid URI: " + uri);
            default:
                type = null;
                break;
        }
        return type;
    }

    // Orders cursor for the given id
    public static Cursor getCursorData(String id) {
        // The caller owns the returned cursor and must close it, or pass it to getOrder, which
        // closes it.
        return getCR().query(OrdersCollection.CONTENT_URI, null, DSProviderData.OrdersQuery.SELECTION(id), null, null);
    }

    /**
     * Returned for deal and heist collection URIs.
     */
    private static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.ls.dailysteals";

    /**
     * Returned for single deal and heist URIs.
     */
    private static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.ls.dailysteals";

}
