package com.ls.dailysteals.core.rest.resource.element;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One section of a text page: a title with either a body or a list of FAQ items.
 */
public class Section implements Serializable {
    private String id;
    private Title title;
    private Body body;
    private final ArrayList<Item> items = new ArrayList<Item>();

    public void setId(String id) {
        this.id = id;
    }

    public Title getTitle() {
        return title;
    }

    public void setTitle(Title title) {
        this.title = title;
    }

    /**
     * Takes the title attribute; it is wrapped in a Title even when null, so getTitle is never
     * null after this call.
     */
    public void setTitle(String title) {
        Title entry = new Title();
        entry.setText(title);
        this.title = entry;
    }

    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public void addItem(Item item) {
        items.add(item);
    }

    public List<Item> getItems() {
        return items;
    }
}
