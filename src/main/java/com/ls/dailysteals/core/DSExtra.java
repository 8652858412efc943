/*
 * String keys shared as constants; the private constructor prevents instances from being created.
 */
package com.ls.dailysteals.core;

public class DSExtra {
    public static final String ID = "id";
    public static final String TYPE = "type";
    public static final String POSITION = "position";
    public static final String LIST = "list";
    public static final String OPTION = "option";

    private DSExtra() {

    }
}
