package com.ls.dailysteals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.ls.dailysteals.ui.activity.HomeActivity;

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
        app.setTheme(app.getApplicationInfo().theme);
        LayoutInflater inflater = LayoutInflater.from(app);
        String[] names = new File("src/main/res/layout").list();
        for (String name : names) {
            String layout = name.replace(".xml", "");
            int id = R.layout.class.getField(layout).getInt(null);
            try {
                assertNotNull(inflater.inflate(id, new FrameLayout(app), true));
            } catch (RuntimeException e) {
                throw new AssertionError(layout, e);
            }
        }
    }

    @Test
    public void launcherIsHomeActivity() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        assertEquals(HomeActivity.class.getName(), info.activityInfo.name);
    }
}
