/*
 * Bit-flag codes for login and registration results; several flags can be combined with OR and
 * tested with hasValue.
 */
package com.ls.dailysteals.core.rest.resource.login;

import com.ls.dailysteals.core.rest.RestStatusCode;

public class LoginStatusCode implements RestStatusCode {
    public final static int SUCCESS = 0;
    public final static int EMAIL_NEEDED = 1;
    public final static int WRONG_PASSWORD = 2;
    public final static int WRONG_FIRST_NAME = 4;
    public final static int WRONG_LAST_NAME = 8;
    public final static int WRONG_EMAIL = 16;
    public final static int EMAIL_EXISTS = 32;

    /**
     * True when every bit of target is set, for example 18 (WRONG_PASSWORD|WRONG_EMAIL) contains
     * 16; SUCCESS is 0, so testing it always returns true.
     */
    public static boolean hasValue(int value, int target){
        return( (value & target) == target );
    }
}
