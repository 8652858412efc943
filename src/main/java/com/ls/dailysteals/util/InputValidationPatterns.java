/*
 * Precompiled regular expressions that new card form fields are matched against.
 */
package com.ls.dailysteals.util;

import java.util.regex.Pattern;

/**
 * Set of regexp patterns for UI validations.
 * 
 */
public class InputValidationPatterns {
    
    public static Pattern NEW_CREDIT_CARD_FIRST_NAME = Pattern.compile("^[a-zA-Z .()]{2,255}$");
    public static Pattern NEW_CREDIT_CARD_LAST_NAME = Pattern.compile("^[a-zA-Z ]{2,255}$");
    public static Pattern NEW_CREDIT_CARD_EMAIL = Pattern.compile("^[a-zA-Z0-9_.\\+-]+@[a-zA-Z0-9.-]+$");
    /**
     * Accepts four or more of any characters other than line breaks.
     */
    public static Pattern NEW_CREDIT_CARD_PASSWORD = Pattern.compile("^.{4,}$"); 
    public static Pattern NEW_CREDIT_CARD_ZIP_CODE = Pattern.compile("^[0-9]{5}$");
    
    /**
     * Card numbers must be 12 to 17 digits, with no spaces or dashes.
     */
    public static Pattern NEW_CREDIT_CARD_CC_NUMBER = Pattern.compile("^[0-9]{12,17}$");
    public static Pattern NEW_CREDIT_CARD_CCV = Pattern.compile("^[0-9]+$");
    public static Pattern NEW_CREDIT_CARD_MONTH = Pattern.compile("^(0?[1-9])|(1[0-2])$");
    /**
     * Years are accepted as either two or four digits.
     */
    public static Pattern NEW_CREDIT_CARD_YEAR = Pattern.compile("^([0-9]{2}|[0-9]{4})$");

}
