// Stand-in for Tracker of the Google Analytics v3 SDK, which no registry serves.
// Analytics is not rebuilt here: hits are sent nowhere.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    /** Values set on the tracker, which would go with every later hit. */
    private Map<String, String> fields = new HashMap<String, String>();

    Tracker() {
    }

    public void set(String key, String value) {
        fields.put(key, value);
    }

    /**
     * Sends nothing: no analytics server is reached from here.
     */
    public void send(Map<String, String> params) {
    }
}
