/*
 * Draws a background drawable and then a foreground drawable clipped to a pie wedge that starts at
 * the top of the bounds and grows clockwise in steps of 360 / divCount degrees. In the second half
 * of each cycle the same growing wedge is cut out instead, so the foreground fills and then
 * empties. LiveDrawable turns elapsed time into the interpolation passed to draw. This class picks
 * the cycle length from a resource integer and derives the frame delay from it and divCount.
 */
package com.ls.dailysteals.ui.drawable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

import com.ls.dailysteals.R;

public class IndeterminateProgressDrawable extends LiveDrawable {

    private final long progressAnimationDuration;
    private final long frameDelay;
    private final Drawable background;
    private final Drawable foreground;
    private final int divisionsCount;
    private final int divAngle;
    private boolean isEnabled = true;

    public IndeterminateProgressDrawable(final Context context, final int backgroundResId, final int progressResId, final int divCount) {

        final Resources res = context.getResources();
        // progress can only be animated around the circle inter divCount
        // number of times
        this.progressAnimationDuration = res.getInteger(R.integer.config_progress_animation_duration);
        // Half the time spent on one division, so each step is redrawn about twice; for example,
        // 1200 ms and divCount 12 give (1200 / 12) >> 1 = 50 ms. divCount must be positive, since
        // zero throws ArithmeticException here.
        this.frameDelay = (this.progressAnimationDuration / divCount) >> 1;

        this.background = res.getDrawable(backgroundResId);
        this.foreground = res.getDrawable(progressResId);

        registerDrawable(this.background);
        registerDrawable(this.foreground);

        this.divisionsCount = divCount;
        // Integer degrees per step, for example 30 for divCount 12.
        this.divAngle = 360 / divCount;
    }

    public void setEnabled(final boolean enabled) {

        if (this.isEnabled != enabled) {

            this.isEnabled = enabled;
            invalidateSelf();
        }
    }

    @Override
    protected long getAnimationDurationMillis() {

        return this.progressAnimationDuration;
    }

    @Override
    protected long getFrameDelay() {

        return this.frameDelay;
    }

    @Override
    protected void draw(final Canvas canvas, final float interpolation) {

        this.background.draw(canvas);

        if (!this.isEnabled) {
            return;
        }

        final int saveCount = canvas.getSaveCount();

        if (isRunning()) {

            final Rect bounds = this.foreground.getBounds();

            // Scales interpolation from [0, 1) to twice the division count. With 12 divisions and
            // interpolation 0.75 this gives 18, which is over 12, so reverse is set and the count
            // drops to 6: a 180 degree wedge is clipped out.
            int divCount = (int)((this.divisionsCount << 1) * interpolation);
            final boolean reverse = divCount > this.divisionsCount;
            if (reverse) {
                divCount -= this.divisionsCount;
            }
            final int sweepAngle = this.divAngle * divCount;

            canvas.save(Canvas.CLIP_SAVE_FLAG);
            // At a full 360 degrees no clip is applied, so the whole foreground shows, as at
            // interpolation 0.5 with 12 divisions.
            if (sweepAngle < 360) {

                final int startAngle = -90;
                final Path path = this.foregroundClipPath;
                final RectF rect = this.tempRect;

                path.rewind();
                path.moveTo(bounds.centerX(), bounds.centerY());
                rect.set(bounds);
                path.arcTo(rect, startAngle, sweepAngle);
                path.close();

                canvas.clipPath(path, reverse ? Region.Op.DIFFERENCE : Region.Op.INTERSECT);
            }
        }

        this.foreground.draw(canvas);
        // The save count is taken before any save, so this also works when nothing was saved
        // because the animation is stopped.
        canvas.restoreToCount(saveCount);
    }

    /**
     * Reused on every frame so that draw allocates no path or rectangle.
     */
    private final Path foregroundClipPath = new Path();
    private final RectF tempRect = new RectF();
}
