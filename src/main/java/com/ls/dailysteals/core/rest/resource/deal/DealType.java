/*
 * Four kinds of deal, including an Undefined value.
 */
package com.ls.dailysteals.core.rest.resource.deal;

public enum DealType {
    Steals,
    Heists,
    Ice_Monkey,
    Undefined;
}
