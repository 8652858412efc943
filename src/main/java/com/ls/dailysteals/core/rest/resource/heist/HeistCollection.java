/*
 * Resource that wraps a list of Heist entries and reports itself as ResourceType.HeistCollection.
 * It can also render the ids of its entries as a comma-separated string.
 */
package com.ls.dailysteals.core.rest.resource.heist;

import android.net.Uri;
import android.text.TextUtils;

import com.ls.dailysteals.core.rest.resource.Resource;
import com.ls.dailysteals.core.rest.resource.ResourceType;

import java.util.ArrayList;
import java.util.List;

public class HeistCollection implements Resource {
    public static final Uri CONTENT_URI = Uri.parse("content://com.ls.dailysteals/heists");

    private final ArrayList<Heist> entries;

    public HeistCollection(ArrayList<Heist> entries) {
        this.entries = entries;
    }

    public List<Heist> getEntries() {
        return entries;
    }

    @Override
    public ResourceType getResourceType() {
        return ResourceType.HeistCollection;
    }

    /**
     * Joins the entry ids in list order, for example ids "a" and "b" give "a,b"; an empty list
     * gives an empty string.
     */
    public String getCSV(){
        int count = entries.size();
        String[] arr = new String[count];
        for (int i = 0; i < count; i++)
            arr[i] = entries.get(i).getId();

        return TextUtils.join(",", arr);
    }
}
