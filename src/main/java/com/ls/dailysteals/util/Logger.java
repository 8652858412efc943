/*
 * Sends messages to android.util.Log under one shared tag and drops any message whose priority is
 * below a minimum level. Both the tag and the level are static, so setTag and setLevel change
 * every later call.
 */
package com.ls.dailysteals.util;

import android.util.Log;

/**
 * Logs under the app's tag, prefixing each message with the caller's tag; messages below the set
 * level (an android.util.Log priority) are dropped.
 */
public final class Logger {

    private static String tag = Logger.class.getSimpleName();
    /**
     * Log priorities rise from VERBOSE through DEBUG, INFO and WARN to ERROR. The default lets
     * everything through, while setLevel(Log.WARN) keeps only warn and error.
     */
    private static int level = Log.VERBOSE;

    private Logger() {
    }

    public static void setTag(String tag) {
        Logger.tag = tag;
    }

    public static void setLevel(int level) {
        Logger.level = level;
    }

    public static void debug(String tag, String msg) {
        if (level <= Log.DEBUG) {
            // For example, debug("Cart", "empty") logs "Cart: empty" under the shared tag.
            Log.d(Logger.tag, tag + ": " + msg);
        }
    }

    public static void info(String tag, String msg) {
        if (level <= Log.INFO) {
            Log.i(Logger.tag, tag + ": " + msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (level <= Log.WARN) {
            Log.w(Logger.tag, tag + ": " + msg);
        }
    }

    public static void warn(String tag, String msg, Throwable tr) {
        if (level <= Log.WARN) {
            Log.w(Logger.tag, tag + ": " + msg, tr);
        }
    }

    public static void error(String tag, String msg, Throwable tr) {
        if (level <= Log.ERROR) {
            Log.e(Logger.tag, tag + ": " + msg, tr);
        }
    }
}
