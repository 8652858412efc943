package com.ls.dailysteals.core.rest.resource.orders;

public enum OrderType {

    ALL,
    /**
     * The status attribute and element text are upper-cased before matching, so "open" maps here.
     */
    OPEN,     // webservice string value equals to open
    SHIPPED,
    RETURNED;
}
