/*
 * Places drawables by their centre point. Each public method works out a width and height, and
 * setBounds centres a box of that size on the given coordinates.
 */
package com.ls.dailysteals.ui.view;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

final class DrawableUtils {

    private DrawableUtils() {
    }

    public static void arrangeDrawable(Drawable d, int centerX, int centerY) {
        setBounds(d, centerX, centerY, d.getIntrinsicWidth(), d.getIntrinsicHeight());
    }

    public static void moveDrawable(Drawable d, int x, int y) {
        Rect drawableBounds = d.getBounds();
        setBounds(d, x, y, drawableBounds.width(), drawableBounds.height());
    }

    public static void scaleDrawable(Drawable d, float scale) {
        Rect drawableBounds = d.getBounds();
        // Scaling starts from intrinsic size, not current bounds, so scaling by 2 twice still
        // gives twice intrinsic size, around the same centre.
        setBounds(d, drawableBounds.centerX(), drawableBounds.centerY(), (int) (d.getIntrinsicWidth() * scale),
                (int) (d.getIntrinsicHeight() * scale));
    }

    private static void setBounds(Drawable d, int x, int y, int width, int height) {
        // The shift rounds odd sizes down: width 25 centred at x 100 gives 88 to 112, which is 24
        // wide.
        int halfWidth = width >> 1;
        int halfHeight = height >> 1;
        d.setBounds(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight);
    }

}
