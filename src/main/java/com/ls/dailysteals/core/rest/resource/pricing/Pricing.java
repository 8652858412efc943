/*
 * Holds the cart's price breakdown: the products total, shipping, tax, discount and grand total.
 * Its fields are filled by setters, and it is Serializable along with the cart.
 */
package com.ls.dailysteals.core.rest.resource.pricing;

import java.io.Serializable;

/**
 * The cart's price breakdown; total is the products total, shown as the subtotal.
 */
public class Pricing implements Serializable {
    /**
     * Stored as a whole number, unlike the other amounts, which are floats.
     */
    private int total;
    private float shipping;
    private float tax;
    private float discount;
    /**
     * Kept as the server sends it; nothing here checks it against total plus shipping plus tax
     * minus discount.
     */
    private float grandTotal;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public float getShipping() {
        return shipping;
    }

    public void setShipping(float shipping) {
        this.shipping = shipping;
    }

    public float getTax() {
        return tax;
    }

    public void setTax(float tax) {
        this.tax = tax;
    }

    public float getDiscount() {
        return discount;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }

    public float getGrandTotal() {
        return grandTotal;
    }

    public void setGrandTotal(float grandTotal) {
        this.grandTotal = grandTotal;
    }
}
