/*
 * Application subclass that, in onCreate, stores the application context in a static field and
 * sets up the logging, user, preference and network singletons before any activity starts. Static
 * accessors give code without a Context access to that context and to a cached foreground flag.
 */
package com.ls.dailysteals.core.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.ls.dailysteals.R;
import com.ls.dailysteals.core.manager.network.NetworkManager;
import com.ls.dailysteals.core.user.UserManager;
import com.ls.dailysteals.util.Logger;
import com.testflightapp.lib.TestFlight;

import java.util.List;

public class DSApplication extends Application {
    private static Context context;
    private static boolean isOnForeground;

    public static Context getAppContext() {
        return context;
    }

    public static Resources getAppResources() {
        return context.getResources();
    }

    public static boolean isOnForeground() {
        return  isOnForeground;
    }

    /**
     * Scans the running processes for one at foreground importance whose name matches this
     * package; a null list counts as background. The result is only cached in isOnForeground, so
     * callers must run this first to get a fresh answer.
     */
    public static void checkIsOnForeground() {
        ActivityManager activityManager = (ActivityManager) DSApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            isOnForeground = false;
            return;
        }
        final String packageName = DSApplication.getAppContext().getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                isOnForeground = true;
                return;
            }
        }

        isOnForeground = false;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set first, because getAppContext returns null and getAppResources throws
        // NullPointerException until this line runs.
        context = getApplicationContext();
        Logger.setTag(getString(R.string.app_name));
        Logger.setLevel(Log.DEBUG);
        UserManager.init(context);
        AppPreferences.init(context);
        NetworkManager.init(context);
        TestFlight.takeOff(this, "YOUR_TESTFLIGHT_APP_TOKEN");
    }
}
