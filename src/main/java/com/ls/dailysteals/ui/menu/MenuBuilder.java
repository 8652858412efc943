/*
 * Builds the ordered list of drawer menu entries for one of two layouts, turning string and
 * drawable resource ids into MenuItem objects. build picks a layout by DrawerMenu.ViewType. Each
 * layout method feeds a fresh Builder a fixed run of addItem and addHeader calls and returns that
 * Builder's list, so list order is call order. Every entry reuses its title string resource as its
 * id.
 */
package com.ls.dailysteals.ui.menu;

import android.content.Context;

import com.ls.dailysteals.R;

import java.util.ArrayList;
import java.util.List;

class MenuBuilder {

    private final Context context;

    MenuBuilder(Context context) {
        // Only the application context is kept, so a builder held past an activity's life does not
        // hold that activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Any view type other than Simple or Extended throws IllegalArgumentException, and a null view
     * type fails in the switch itself.
     */
    List<MenuItem> build(DrawerMenu.ViewType viewType) {
        switch (viewType) {
            case Simple:
                return buildSimple();
            case Extended:
                return buildExtended();
            default:
                throw new IllegalArgumentException("view type");
        }
    }

    /**
     * Yields six entries: deals, a profile header with sign-in and create-account, then an orders
     * header with the cart.
     */
    private List<MenuItem> buildSimple() {
        Builder builder = new Builder(context);
        builder.addItem(R.string.deals, R.drawable.menu_steals_icon, R.string.deals);
        builder.addHeader(R.string.profile,R.string.profile);
        builder.addItem(R.string.sign_in,
                R.drawable.menu_sign_in_icon, R.string.sign_in);
        builder.addItem(R.string.create_account,
                R.drawable.menu_create_account_icon, R.string.create_account);
        builder.addHeader(R.string.orders,R.string.orders);
        builder.addItem(R.string.shopping_cart,
                R.drawable.menu_cart_icon, R.string.shopping_cart);

        return builder.items;
    }

    /**
     * Yields nine entries: deals, a profile header with cards and sign-out, then an orders header
     * with cart, open, shipped and returned orders.
     */
    private List<MenuItem> buildExtended() {
        Builder builder = new Builder(context);
        builder.addItem(R.string.deals,
                R.drawable.menu_steals_icon, R.string.deals);
        builder.addHeader(R.string.profile,R.string.profile);
        builder.addItem(R.string.credit_cards,
                R.drawable.menu_credit_card_icon, R.string.credit_cards);
        builder.addItem(R.string.sign_out,
                R.drawable.menu_sign_out_icon, R.string.sign_out);
        builder.addHeader(R.string.orders,R.string.orders);
        builder.addItem(R.string.shopping_cart,
                R.drawable.menu_cart_icon, R.string.shopping_cart);
        builder.addItem(R.string.open_orders,
                R.drawable.menu_open_orders_icon, R.string.open_orders);
        builder.addItem(R.string.shipped_orders,
                R.drawable.menu_shipping_icon, R.string.shipped_orders);
        builder.addItem(R.string.returned_orders,
                R.drawable.menu_return_icon, R.string.returned_orders);

        return builder.items;
    }

    /**
     * Collects entries in call order; the outer class reads items directly once all adds are done.
     */
    private static class Builder {
        final Context context;
        final List<MenuItem> items;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
            this.items = new ArrayList<MenuItem>();
        }

        void addItem(int id, int icon, int title) {
            MenuItem item = createMenuItem(id, icon, title);
            items.add(item);
        }

        void addHeader(int id, int title) {
            MenuItem item = createHeader(id, title);
            items.add(item);
        }

        private MenuItem createHeader(int id, int title) {
            MenuItem menu = new MenuItem();
            menu.id = id;
            menu.type = MenuItem.Type.Header;
            // Headers set no icon, so their icon stays null.
            menu.title = context.getResources().getString(title);

            return menu;
        }


        private MenuItem createMenuItem(int id, int icon, int title) {
            MenuItem menu = new MenuItem();
            menu.id = id;
            // The drawable is loaded at build time, so each built item carries its icon with it.
            menu.icon = context.getResources().getDrawable(icon);
            menu.type = MenuItem.Type.Item;
            menu.title = context.getResources().getString(title);

            return menu;
        }
    }
}
