/*
 * Wraps the list of cards read by CardParser as a resource of type CreditCardCollection, with a
 * content URI for the card list.
 */
package com.ls.dailysteals.core.rest.resource.card;

import android.net.Uri;

import com.ls.dailysteals.core.rest.resource.Resource;
import com.ls.dailysteals.core.rest.resource.ResourceType;

import java.util.ArrayList;
import java.util.List;

public class CreditCardCollection implements Resource {
    public static final Uri CONTENT_URI = Uri.parse("content://com.ls.dailysteals" + "/cards");

    private final ArrayList<CreditCard> entries;

    /**
     * Keeps the caller's list itself, and getEntries returns that same list, so later changes to
     * it show in the collection.
     */
    public CreditCardCollection(ArrayList<CreditCard> entries) {
        this.entries = entries;
    }

    public List<CreditCard> getEntries() {
        return entries;
    }

    @Override
    public ResourceType getResourceType() {
        return ResourceType.CreditCardCollection;
    }
}
