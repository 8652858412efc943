/*
 * Describes a discount code the server returned: whether it is archived, a percentage and an
 * amount off, and two shipping flags. It tags itself as a PromoCode resource.
 */
package com.ls.dailysteals.core.rest.resource.promo;

import com.ls.dailysteals.core.rest.resource.Resource;
import com.ls.dailysteals.core.rest.resource.ResourceType;

/**
 * A discount code as the server describes it: an amount or a percentage off.
 */
public class PromoCode implements Resource {
    private boolean archived;
    /**
     * Both percentage and amount are stored, and which one applies is left to the caller. Either
     * stays 0 when not set.
     */
    private float percentage;
    private float amount;
    /**
     * The two shipping flags have setters only.
     */
    private boolean freeShipping;
    private boolean applyToShipping;

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public float getPercentage() {
        return percentage;
    }

    public void setPercentage(float percentage) {
        this.percentage = percentage;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public void setFreeShipping(boolean freeShipping) {
        this.freeShipping = freeShipping;
    }

    public void setApplyToShipping(boolean applyToShipping) {
        this.applyToShipping = applyToShipping;
    }

    @Override
    public ResourceType getResourceType() {
        return ResourceType.PromoCode;
    }
}
