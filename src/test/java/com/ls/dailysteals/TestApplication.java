package com.ls.dailysteals;

import com.ls.dailysteals.core.app.DSApplication;
import com.ls.dailysteals.core.service.Phone;

/** The real DSApplication, started afresh for each test: the previous test's singletons are dropped first. */
public class TestApplication extends DSApplication {

    @Override
    public void onCreate() {
        try {
            Phone.reset();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
