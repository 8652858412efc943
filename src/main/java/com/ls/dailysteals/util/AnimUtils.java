/*
 * Static helpers that build view animations and start each one on the target view right away. One
 * fades a dimming frame to half opacity or back and switches a container's enabled state. One
 * creates an animator that blends two packed ARGB colors channel by channel. Two grow a view from
 * zero to its measured height, or shrink it to nothing and then hide it.
 */
package com.ls.dailysteals.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.actionbarsherlock.internal.nineoldandroids.animation.TypeEvaluator;
import com.actionbarsherlock.internal.nineoldandroids.animation.ValueAnimator;
import com.ls.dailysteals.core.app.DSApplication;

/**
 * Common animation utils methods.
 */
public class AnimUtils {

    /**
     * Interpolates two colors packed as ints, treating alpha, red, green and blue as separate
     * 8-bit channels so they blend independently instead of carrying into each other.
     */
    private static class ArgbEvaluator implements TypeEvaluator {
        @Override
        public Object evaluate(final float fraction, final Object startValue, final Object endValue) {
            int startInt = (Integer) startValue;
            int startA = (startInt >> 24) & 0xff;
            int startR = (startInt >> 16) & 0xff;
            int startG = (startInt >> 8) & 0xff;
            int startB = (startInt >> 0) & 0xff;

            int endInt = (Integer) endValue;
            int endA = (endInt >> 24) & 0xff;
            int endR = (endInt >> 16) & 0xff;
            int endG = (endInt >> 8) & 0xff;
            int endB = (endInt >> 0) & 0xff;

            // Each channel is its start plus the truncated share of the difference, so red going
            // from 0x00 to 0xFF at fraction 0.5 gives 0 + (int) 127.5 = 127; for fractions from 0
            // to 1 every channel stays in 0 to 255.
            return ((startA + (int) (fraction * (endA - startA))) << 24) | ((startR + (int) (fraction * (endR
                    - startR))) << 16) | ((startG + (int) (fraction * (endG - startG))) << 8)
                    | (startB + (int) (fraction * (endB - startB)));
        }
    }

    /**
     * Animate to appear or to disappear dim resources on image.
     * 
     * @param type
     *            type of animation type. Currently is supported : {@link UiEngine.UiEventType#FADE_IN} and
     *            {@link UiEngine.UiEventType#FADE_OUT}
     * @param animFrame
     *            animation target image.
     * @param container
     *            container of animation object.
     */
    public static void animate(final int type, final View animFrame, final View container) {
        AlphaAnimation anim = null;
        switch (type) {
        case UiEngine.UiEventType.FADE_IN:
            // Fading in disables the container first, so it takes no input while the frame covers
            // it, and the frame only reaches half opacity.
            Utils.setEnabled(false, container);
            anim = new AlphaAnimation(0.0f, 0.5f);
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(final Animation animation) {
                    animFrame.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(final Animation animation) {
                    // nothing todo.
                }

                @Override
                public void onAnimationRepeat(final Animation animation) {
                    // nothing todo.
                }
            });
            break;
        case UiEngine.UiEventType.FADE_OUT:
            // Fading out re-enables the container at once, while the frame stays until the fade
            // ends.
            Utils.setEnabled(true, container);
            anim = new AlphaAnimation(0.5f, 0.0f);
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(final Animation animation) {
                    // nothing todo.
                }

                @Override
                public void onAnimationEnd(final Animation animation) {
                    // Without fillAfter the view returns to full opacity when the animation ends,
                    // so hiding it here keeps it from reappearing.
                    animFrame.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(final Animation animation) {
                    // nothing todo.
                }
            });
            break;
        default:
            break;
        }
        anim.setDuration(DSApplication.getAppResources().getInteger(android.R.integer.config_shortAnimTime));
        animFrame.startAnimation(anim);
    }

    /**
     * Creates ValueAnimator that animates between two ARGB colors.
     * 
     * @param colorFrom
     *            start color for animation.
     * @param colorTo
     *            end color for animation.
     * @return
     *         Animator that can used for animate UI changes like color.
     */
    public static ValueAnimator createArgbAnimator(final int colorFrom, final int colorTo) {
        // Both ints are boxed as Integer, which ArgbEvaluator casts back; the caller still sets
        // the duration and starts the animator.
        return ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
    }

    /**
     * Expand view height animation.
     * 
     * @param view
     *            target animation {@link View}.
     */
    public static void expand(final View view) {
        // Measures first to learn the final height before the view is squeezed to zero.
        view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = view.getMeasuredHeight();

        // Height is zeroed before the view is shown so the first frame does not flash at full
        // size.
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(final float interpolatedTime, final Transformation t) {
                // Before the last frame the height is the target times progress, so 0.25 of 400 px
                // gives 100; on the last frame it returns to WRAP_CONTENT so the view can follow
                // its content afterwards.
                view.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return false;
            }
        };

        // Lasts one millisecond per density-independent pixel, so 300 px at density 2.0 takes 150
        // ms.
        animation.setDuration((int) (targetHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(animation);
    }

    /**
     * Collapse view height animation.
     * 
     * @param view
     *            target animation {@link View}.
     */
    public static void collapse(final View view) {
        // Starts from the last measured height, so the view should already have been laid out.
        final int initialHeight = view.getMeasuredHeight();

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(final float interpolatedTime, final Transformation t) {
                // At the end the view is hidden rather than left at zero height. Its layout height
                // keeps the last computed value, and expand sets it back to zero before growing
                // again.
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return false;
            }
        };
        animation.setDuration((int) (initialHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(animation);
    }
}
