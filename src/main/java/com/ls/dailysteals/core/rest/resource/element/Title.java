/*
 * Text element that also carries a separate short form of the title.
 */
package com.ls.dailysteals.core.rest.resource.element;

public class Title extends TextElement {
    private String shortTitle;

    public String getShortTitle() {
        return shortTitle;
    }

    public void setShortTitle(String shortTitle) {
        this.shortTitle = shortTitle;
    }
}
