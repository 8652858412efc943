/*
 * Holds an order's billing figures: products total, shipping, subtotal, discount, sales tax and
 * total, each set from the parsed block. It is Java-serializable so it can be kept inside the
 * order's stored blob.
 */
package com.ls.dailysteals.core.rest.resource.element;

import java.io.Serializable;

/**
 * The billing_information block of an order; stored as a blob with the order.
 */
public class BillingInfo implements Serializable {
    /**
     * An int, unlike the float money fields beside it, so a fractional value would have to be made
     * whole before setProductsTotal.
     */
    private int productsTotal;
    private float shipping;
    private float subtotal;
    private float discount;
    private float salesTax;
    /**
     * Stored as given; nothing here adds up the other fields to check it.
     */
    private float total;

    public void setProductsTotal(int productsTotal) {
        this.productsTotal = productsTotal;
    }

    public float getShipping() {
        return shipping;
    }

    public void setShipping(float shipping) {
        this.shipping = shipping;
    }

    public float getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(float subtotal) {
        this.subtotal = subtotal;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }

    public float getSalesTax() {
        return salesTax;
    }

    public void setSalesTax(float salesTax) {
        this.salesTax = salesTax;
    }

    public float getTotal() {
        return total;
    }

    public void setTotal(float total) {
        this.total = total;
    }
}
