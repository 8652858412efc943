/*
 * Describes the single product line of an order: its icon, title, number of units and amount. It
 * is Serializable, so the whole object can be stored as one blob with its order.
 */
package com.ls.dailysteals.core.rest.resource.orders;

import java.io.Serializable;

/**
 * The product line of an order; stored as a blob with the order.
 */
public class Item implements Serializable {
    private String icon;
    private String title;
    private int units;
    /**
     * A float, so the amount carries binary rounding.
     */
    private float amount;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getUnits() {
        return units;
    }

    public void setUnits(int units) {
        this.units = units;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }
}
