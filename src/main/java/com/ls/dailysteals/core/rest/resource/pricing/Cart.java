/*
 * Models the server-priced cart: an id, its Pricing and the priced lines as nested Item objects.
 * Cart, Item and Pricing are all Serializable, so the cart can be stored in the meta table or
 * placed in a bundle. getResourceType tags it as a Cart.
 */
package com.ls.dailysteals.core.rest.resource.pricing;

import com.ls.dailysteals.core.rest.resource.Resource;
import com.ls.dailysteals.core.rest.resource.ResourceType;

import java.io.Serializable;
import java.util.List;

/**
 * The server's pricing of the shopping cart. Serializable: it is kept in the meta table and in the
 * checkout wizard's bundle.
 */
public class Cart implements Resource, Serializable {
    private String id;
    private Pricing pricing;
    /**
     * For the cart to serialize, the elements must be Serializable. The List is stored as given,
     * so its concrete class must be serializable too.
     */
    private List<Item> items;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Pricing getPricing() {
        return pricing;
    }

    public void setPricing(Pricing pricing) {
        this.pricing = pricing;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    @Override
    public ResourceType getResourceType() {
        return ResourceType.Cart;
    }

    /**
     * One priced line of the cart.
     */
    public static class Item implements Serializable {
        private String id;
        private String title;
        private float price;
        private int quantity;

        public void setId(String id) {
            this.id = id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setPrice(float price) {
            this.price = price;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }
    }
}
