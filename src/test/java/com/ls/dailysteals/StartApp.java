/*
 * Starts the local ShopServer, then launches the app on a simulated 411x731dp screen with native
 * graphics. It resolves the activity that the manifest marks as the launcher and waits until a
 * shown ListView has rows. After extra looper steps for the images, it prints the action bar title
 * and every visible text, then saves a PNG of the decor view under target/start. The finally block
 * stops the server even when a step throws.
 */
package com.ls.dailysteals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.ls.dailysteals.core.app.DSApplication;
import com.ls.dailysteals.core.service.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import shopserver.ShopServer;

/**
 * The start command (README): starts the replacement server, then the app as a phone does, through
 * the launcher that the manifest names and the real DSApplication; prints what the first screen
 * shows once the deals are loaded, and writes a picture of the window.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DSApplication.class, qualifiers = "w411dp-h731dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ShopServer.start();
        try {
            // Resolving the launcher intent starts whatever activity the manifest declares for
            // MAIN and LAUNCHER in this package, rather than a hard-coded class.
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
            // setup() takes the activity through its lifecycle until it is resumed and visible, as
            // a launch on a phone would.
            final Activity activity = Robolectric.buildActivity(
                    Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
            final View window = activity.getWindow().getDecorView();
            // The condition passed to Phone.until holds once some shown ListView has at least one
            // child row.
            Phone.until(() -> loadedList(window) != null);
            // A moment more for the pictures, which Volley fetches in the background and hands
            // over after a short delay on the main looper's clock.
            for (int i = 0; i < 40; i++) {
                // There are 40 rounds, and each advances the main looper's clock by 100 ms and
                // sleeps 50 ms. That comes to about 4 s of looper time and 2 s of real time for
                // the background image fetches.
                Phone.step();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            // The cast requires the launcher activity to be a SherlockFragmentActivity.
            System.out.println("Title: " + ((SherlockFragmentActivity) activity).getSupportActionBar().getTitle());
            printTexts(window, "");
            File picture = new File("target/start/home.png").getAbsoluteFile();
            picture.getParentFile().mkdirs();
            // The bitmap takes the decor view's laid-out size, so the picture covers the
            // configured screen.
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(picture)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture of the window: " + picture);
        } finally {
            ShopServer.stop();
        }
    }

    /**
     * Searches depth-first in child order and returns the first shown ListView with children, or
     * null when there is none.
     */
    private static ListView loadedList(View view) {
        if (view instanceof ListView && view.isShown() && ((ListView) view).getChildCount() > 0) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = loadedList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    private static void printTexts(View view, String indent) {
        // A hidden view is skipped together with its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Rows inside a ListView are indented two more spaces for each enclosing list.
            String inner = view instanceof ListView ? indent + "  " : indent;
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), inner);
            }
        }
    }
}
