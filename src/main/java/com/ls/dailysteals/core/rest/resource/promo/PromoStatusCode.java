/*
 * Promo request status codes as int flags, with a bitmask test for whether a flag is set.
 */
package com.ls.dailysteals.core.rest.resource.promo;

import com.ls.dailysteals.core.rest.RestStatusCode;

/**
 * Status codes of promo code requests.
 */
public class PromoStatusCode implements RestStatusCode {

    public static final int SUCCESS = 0;

    /**
     * Returns true when every bit of entry is set in value. With value 5: entry 4 gives 5&4=4, so
     * true; entry 2 gives 0, so false. Entry 0 is true for any value, so SUCCESS always matches.
     */
    public static boolean hasValue(int value, int entry) {
        return (value & entry) == entry;
    }
}
