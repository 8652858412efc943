/*
 * Holds the Included items in the order they are added. getIncludes returns the live list itself,
 * so changes made by callers show up here.
 */
package com.ls.dailysteals.core.rest.resource.element;

import java.io.Serializable;
import java.util.ArrayList;

public class WhatYouGet implements Serializable {
    private final ArrayList<Included> includes = new ArrayList<Included>();

    public ArrayList<Included> getIncludes() {
        return includes;
    }

    public void addIncluded(Included included) {
        includes.add(included);
    }
}
