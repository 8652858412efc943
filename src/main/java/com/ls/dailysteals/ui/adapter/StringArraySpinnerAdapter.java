/*
 * Fills a spinner adapter from a string-array resource or from an array, using the platform's
 * simple spinner layouts.
 */
package com.ls.dailysteals.ui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * A spinner adapter over a string array; its items are Strings.
 */
public class StringArraySpinnerAdapter extends ArrayAdapter<CharSequence> {

    public StringArraySpinnerAdapter(Context context, int arrayResId) {
        this(context, context.getResources().getTextArray(arrayResId));
    }

    public StringArraySpinnerAdapter(Context context, CharSequence[] items) {
        super(context, android.R.layout.simple_spinner_item);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        for (CharSequence item : items) {
            // Each item is converted with toString, so styled text loses its spans and every item
            // is stored as a String.
            add(item.toString());
        }
    }
}
