package com.ls.dailysteals.core.rest.resource.element;

/**
 * A deal's category: the numeric id attribute and the category name as text.
 */
public class Category extends TextElement {
    private int id;

    public void setId(int id) {
        this.id = id;
    }
}
