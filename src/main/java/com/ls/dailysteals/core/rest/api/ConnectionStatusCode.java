/*
 * Bit flags for which social accounts are linked, with hasValue testing whether every bit of a
 * target is set.
 */
package com.ls.dailysteals.core.rest.api;

import com.ls.dailysteals.core.rest.RestStatusCode;

public class ConnectionStatusCode implements RestStatusCode {

    // bitwise shift operations
    public final static int SUCCESS = 0;
    public final static int TWITTER = 1;
    public final static int FACEBOOK = 1 << 1;

    /**
     * Example: value 3 with target 2 gives 3 & 2 = 2, so true; value 1 with target 2 gives 0, so
     * false. Target 0 (SUCCESS) returns true for any value.
     */
    public static boolean hasValue(int value, int target) {
        return (value & target) == target;
    }
}
