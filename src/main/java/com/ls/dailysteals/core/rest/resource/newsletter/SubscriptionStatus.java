/*
 * Holds the newsletter subscription reply as a flag plus the server's status text, and tags itself
 * as a SubscriptionStatus resource.
 */
package com.ls.dailysteals.core.rest.resource.newsletter;

import com.ls.dailysteals.core.rest.resource.Resource;
import com.ls.dailysteals.core.rest.resource.ResourceType;

/**
 * The user's newsletter subscription: whether subscribed, and the status text ("subscribed",
 * "pending" or "not subscribed").
 */
public class SubscriptionStatus implements Resource {
    /**
     * Set separately from status; nothing here keeps the flag and the text in step.
     */
    private boolean subscribed;
    private String status;

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public ResourceType getResourceType() {
        return ResourceType.SubscriptionStatus;
    }
}
