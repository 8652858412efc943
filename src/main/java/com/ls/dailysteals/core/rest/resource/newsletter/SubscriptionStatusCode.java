package com.ls.dailysteals.core.rest.resource.newsletter;

import com.ls.dailysteals.core.rest.RestStatusCode;

/**
 * Defines code related to {@link SubscriptionStatus}
 *
 */
public interface SubscriptionStatusCode extends RestStatusCode {

    /**
     * Tells API says user is {@code Subscribed} to <i>newsletter</i>
     */
    final static int SUBSCRIBED = 1;

    /** Tells API says user is {@code Pending}  to <i>newsletter</i>
     *
     */
    final static int PENDING = 2;

    /** Tells API says user has {@code Unsubscribed}  to <i>newsletter</i>
     *
     */
    final static int UNSUBSCRIBED = 3;
}
