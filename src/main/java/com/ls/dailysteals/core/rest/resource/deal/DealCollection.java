/*
 * Wraps a list of parsed deals as a Resource of type DealCollection, with a content URI for deals.
 */
package com.ls.dailysteals.core.rest.resource.deal;

import android.net.Uri;

import com.ls.dailysteals.core.rest.resource.Resource;
import com.ls.dailysteals.core.rest.resource.ResourceType;

import java.util.ArrayList;
import java.util.List;

public class DealCollection implements Resource {

    public final static Uri CONTENT_URI = Uri.parse("content://com.ls.dailysteals/deals");

    private final ArrayList<Deal> entries;

    public DealCollection(ArrayList<Deal> entries) {
        this.entries = entries;
    }

    public List<Deal> getEntries() {
        // Returns the stored list itself, not a copy, so changes made through the returned list
        // show in this collection.
        return entries;
    }

    @Override
    public ResourceType getResourceType() {
        return ResourceType.DealCollection;
    }
    
}
