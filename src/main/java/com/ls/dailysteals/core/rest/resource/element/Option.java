package com.ls.dailysteals.core.rest.resource.element;

/**
 * A selectable variant of a deal; the text is its display name.
 */
public class Option extends TextElement {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
