/*
 * Shared base for the About, TOS and FAQ resources. It holds one Sections container, which parsers
 * fill either section by section through addSection or all at once through setSections.
 */
package com.ls.dailysteals.core.rest.resource.text;

import android.net.Uri;

import com.ls.dailysteals.core.rest.resource.Resource;
import com.ls.dailysteals.core.rest.resource.element.Section;
import com.ls.dailysteals.core.rest.resource.element.Sections;

import java.io.Serializable;

/**
 * Base entity for text rest resources
 */
public abstract class TextDataResource implements Resource, Serializable {

    public static final transient Uri
            CONTENT_URI = Uri.parse("content://com.ls.dailysteals/meta");
    private Sections sections;

    /**
     * The container is created here so that addSection works before any call to setSections.
     */
    public TextDataResource() {
        sections = new Sections();
    }

    public Sections getSections() {
        return sections;
    }

    /**
     * Replaces the whole container, including any sections already added through addSection.
     */
    public void setSections(Sections sections) {
        this.sections = sections;
    }

    public void addSection(Section section) {
        sections.addSection(section);
    }
}
