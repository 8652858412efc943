package com.ls.dailysteals.util;

import android.text.Html;
import android.text.Spanned;

/**
 * Produces list of text with bullets.
 */
public class BulletListBuilder {
    /**
     * This is the HTML entity for a bullet and is decoded by Html.fromHtml.
     */
    private static final String BULLET = "&#8226; ";

    private StringBuilder builder = new StringBuilder();

    /**
     * Adds bullet and text to list. String may contain HTML tags for formatting.
     * 
     * @param text
     *            text of the list item
     */
    public void add(String text) {
        builder.append(BULLET);
        builder.append(text);
        // The two line breaks leave an empty line between items.
        builder.append("<br/>\n<br/>\n");
    }

    /**
     * Produces list HTML text with bullets
     * 
     * @return Spanned text that can be used for the TextView.
     */
    public Spanned getList() {
        // Item text is parsed as HTML together with the bullets, so markup in the items is
        // rendered.
        return Html.fromHtml(builder.toString());
    }
}
