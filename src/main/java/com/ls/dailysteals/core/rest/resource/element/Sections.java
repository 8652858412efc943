package com.ls.dailysteals.core.rest.resource.element;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The sections of a text page with the page's title. Starts with an empty list.
 */
public class Sections implements Serializable {
    private String id;
    private String title;
    private ArrayList<Section> sections = new ArrayList<Section>();

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Keeps the list passed in, not a copy.
     */
    public void setSections(ArrayList<Section> sections) {
        this.sections = sections;
    }

    public void addSection(Section section) {
        sections.add(section);
    }

    public int size() {
        return sections.size();
    }

    public Section getSection(int index) {
        return sections.get(index);
    }
}
