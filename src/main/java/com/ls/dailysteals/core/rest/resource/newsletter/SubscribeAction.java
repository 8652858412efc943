/*
 * Holds the result of a newsletter subscribe call, filled by NewsletterParser with the inherited
 * success flag and the nested subscription status.
 */
package com.ls.dailysteals.core.rest.resource.newsletter;

import com.ls.dailysteals.core.rest.resource.ResourceType;
import com.ls.dailysteals.core.rest.resource.action.Action;

/**
 * <P>Parsing is done by {@linkplain NewsletterParser NewsletterParser}
 */
public class SubscribeAction extends Action {

    /**
     * Stays null when the response has no subscription element, because the parser sets it only on
     * meeting that tag.
     */
    private SubscriptionStatus subscriptionStatus;

    public SubscriptionStatus getSubscriptionStatus() {
        return subscriptionStatus;
    }

    public void setSubscriptionStatus(SubscriptionStatus subscription) {
        this.subscriptionStatus = subscription;
    }

    @Override
    public ResourceType getResourceType() {
        return ResourceType.SubscribeAction;
    }
}
