/*
 * Inflates every layout file under src/main/res/layout with the app's theme applied. The test
 * fails with the layout's name when any inflation throws. Each file name without ".xml" is looked
 * up by reflection as a field of the generated R.layout class.
 */
package com.ls.dailysteals;

import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void everyLayoutInflatesWithTheAppTheme() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Applying the manifest's theme first lets theme attributes used in the layouts resolve.
        app.setTheme(app.getApplicationInfo().theme);
        LayoutInflater inflater = LayoutInflater.from(app);
        // The path is relative to the working directory, so the test has to run from the module's
        // root.
        String[] names = new File("src/main/res/layout").list();
        for (String name : names) {
            String layout = name.replace(".xml", "");
            int id = R.layout.class.getField(layout).getInt(null);
            try {
                assertNotNull(inflater.inflate(id, new FrameLayout(app), true));
            } catch (RuntimeException e) {
                // Wrapping the exception puts the failing layout's name in the test report.
                throw new AssertionError(layout, e);
            }
        }
    }
}
