package com.ls.dailysteals.core.rest.resource.element;

import java.io.Serializable;

/**
 * Savings on a deal: the percentage off and the amount saved.
 */
public class Discount implements Serializable {
    private int percentage;
    private float value;

    public int getPercentage() {
        return percentage;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
