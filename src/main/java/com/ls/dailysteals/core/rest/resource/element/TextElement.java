package com.ls.dailysteals.core.rest.resource.element;

import java.io.Serializable;

/**
 * A piece of text read from an element's content; the base of titles, bodies and options.
 */
public class TextElement implements Serializable {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
