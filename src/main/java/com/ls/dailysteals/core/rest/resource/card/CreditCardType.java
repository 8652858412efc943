/*
 * Enumerates three card brands and UNKNOWN, the first constant.
 */
package com.ls.dailysteals.core.rest.resource.card;

public enum CreditCardType {
    UNKNOWN,
    AMEX,
    DISCOVER,
    VISA;
    
    
}
