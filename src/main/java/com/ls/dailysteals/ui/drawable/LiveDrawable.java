/*
 * Base for drawables that animate by rescheduling themselves. start() posts this Runnable through
 * the drawable callback, and each run() invalidates and reposts after getFrameDelay(). draw()
 * turns the time since the start into a fraction of getAnimationDurationMillis() and passes it to
 * the subclass. Child drawables added with registerDrawable receive the parent's bounds, alpha and
 * color filter, and their sizes and opacities are combined into the parent's.
 */
package com.ls.dailysteals.ui.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

public abstract class LiveDrawable extends Drawable implements Runnable, Animatable {

	private long startTimeMillis;
	private boolean isRunning;
	private final List<Drawable> drawables = new ArrayList<Drawable>();

	@Override
	public final void start() {

		if (!this.isRunning) {
			this.isRunning = true;
			// The timeline is measured from the first scheduled frame, one frame delay from now.
			this.startTimeMillis = SystemClock.uptimeMillis() + getFrameDelay();
			scheduleSelf(this, this.startTimeMillis);
		}
	}

	@Override
	public final void stop() {

		if (this.isRunning) {
			this.isRunning = false;
			// Removing the pending run ends the redraw loop, and the invalidate draws a final
			// frame with interpolation 0.
			unscheduleSelf(this);
			invalidateSelf();
		}
	}

	@Override
	public final boolean isRunning() {

		return this.isRunning;
	}

	@Override
	public final void run() {

		invalidateSelf();
		scheduleSelf(this, SystemClock.uptimeMillis() + getFrameDelay());
	}

	@Override
	public final void draw(Canvas canvas) {

		float interpolation = 0.0f;
		if (this.isRunning) {
			final long animationDuration = getAnimationDurationMillis();
			// The modulo makes the timeline loop; with a 1000 ms duration, 2500 ms elapsed gives
			// 500 and an interpolation of 0.5. The duration must not be zero.
			final long timelinePosition = (SystemClock.uptimeMillis() - this.startTimeMillis) % animationDuration;
			interpolation = (float)timelinePosition / animationDuration;
		}
		draw(canvas, interpolation);
	}

	protected final void registerDrawable(final Drawable drawable) {

		this.drawables.add(drawable);
	}

	protected abstract long getAnimationDurationMillis();

	protected long getFrameDelay() {

		return 100L;
	}

	@Override
	public int getIntrinsicHeight() {

		// Takes the largest value among the base drawable's value and each child's, so the parent
		// is big enough for every layer; the same pattern is used for width and the minimum sizes.
		int height = super.getIntrinsicHeight();
		for (final Drawable dr : this.drawables) {
			final int dHeight = dr.getIntrinsicHeight();
			if (dHeight > height) {
				height = dHeight;
			}
		}
		return height;
	}

	@Override
	public int getIntrinsicWidth() {

		int width = super.getIntrinsicWidth();
		for (final Drawable dr : this.drawables) {
			final int dWidth = dr.getIntrinsicWidth();
			if (dWidth > width) {
				width = dWidth;
			}
		}
		return width;
	}

	@Override
	public int getMinimumHeight() {

		int minHeight = super.getMinimumHeight();
		for (final Drawable dr : this.drawables) {
			final int tmpHeight = dr.getMinimumHeight();
			if (tmpHeight > minHeight) {
				minHeight = tmpHeight;
			}
		}
		return minHeight;
	}

	@Override
	public int getMinimumWidth() {

		int minWidth = super.getMinimumWidth();
		for (final Drawable dr : this.drawables) {
			final int tmpWidth = dr.getMinimumWidth();
			if (tmpWidth > minWidth) {
				minWidth = tmpWidth;
			}
		}
		return minWidth;
	}

	@Override
	public void setAlpha(final int alpha) {

		for (final Drawable dr : this.drawables) {
			dr.setAlpha(alpha);
		}
	}

	@Override
	public void setColorFilter(final ColorFilter cf) {

		for (final Drawable dr : this.drawables) {
			dr.setColorFilter(cf);
		}
	}

	@Override
	public int getOpacity() {

		// The first child's opacity seeds the result and each later one is merged in with
		// resolveOpacity; with no children the result stays UNKNOWN.
		int finalOpacity = PixelFormat.UNKNOWN;
		for (final Drawable dr : this.drawables) {
			if (finalOpacity == PixelFormat.UNKNOWN) {
				finalOpacity = dr.getOpacity();
				continue;
			}
			finalOpacity = resolveOpacity(finalOpacity, dr.getOpacity());
		}
		return finalOpacity;
	}

	@Override
	protected void onBoundsChange(final Rect bounds) {

		for (final Drawable dr : this.drawables) {
			// Every child gets the same bounds, so the layers are drawn on top of one another.
			dr.setBounds(bounds);
		}
	}

	/**
	 * Receives 0 whenever the drawable is not running.
	 */
	protected abstract void draw(Canvas canvas, float interpolation);
}
