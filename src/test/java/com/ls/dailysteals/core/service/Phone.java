package com.ls.dailysteals.core.service;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ls.dailysteals.core.manager.loader.NetworkImageUtils;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

import shopserver.ShopServer;

/**
 * Plays the phone's part for the tests and the start command: Robolectric records the intents the
 * app hands to startService but runs no service, so each one is handed to the real DSService here,
 * and the paused main looper is run, as a phone would.
 */
public final class Phone {

    private Phone() {
    }

    /**
     * Forgets the app's process-wide singletons, which would otherwise keep the previous test's
     * application context (and the image loader, its requests still in flight).
     */
    public static void reset() throws Exception {
        Field loader = NetworkImageUtils.class.getDeclaredField("imageLoader");
        loader.setAccessible(true);
        loader.set(null, null);
        for (String name : new String[] {"com.ls.dailysteals.core.service.DSServiceHelper",
                "com.ls.dailysteals.core.app.AppPreferences",
                "com.ls.dailysteals.core.user.UserManager",
                "com.ls.dailysteals.core.manager.network.NetworkManager"}) {
            Class<?> type = Class.forName(name);
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Runs the main looper and every requested service call once. */
    public static void step() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (DSService.class.getName().equals(intent.getComponent().getClassName())) {
                DSService service = Robolectric.buildService(DSService.class, intent).create().get();
                service.onHandleIntent(intent);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Steps the phone until the condition holds, for up to ten seconds. */
    public static boolean until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            step();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** The replacement server for a test class, as its @ClassRule: started before, stopped after. */
    public static TestRule server() {
        return new ExternalResource() {
            @Override
            protected void before() throws Exception {
                ShopServer.start();
            }

            @Override
            protected void after() {
                ShopServer.stop();
            }
        };
    }
}
