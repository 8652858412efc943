// Stand-in for Fields of the Google Analytics v3 SDK, which no registry serves.
package com.google.analytics.tracking.android;

public class Fields {

    public static final String SCREEN_NAME = "&cd";
}
