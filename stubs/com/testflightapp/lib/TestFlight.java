// Stand-in for TestFlight of the TestFlight SDK, which no registry serves. It reports nothing.
package com.testflightapp.lib;

import android.app.Application;

public class TestFlight {

    private TestFlight() {
    }

    /**
     * Does nothing: there is no TestFlight service to start here.
     */
    public static void takeOff(Application application, String applicationToken) {
    }
}
