/*
 * Tints the progress bar's progress drawable with one color, either at once or through a timed
 * animation. The color field holds the last requested target, so both methods skip repeat
 * requests. animateColor runs a 0-to-1 ValueAnimator and, on each frame, tints the drawable with
 * the HsvGradient blend between the old and new colors.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import app.animation.HsvGradient;

public class SmoothProgressBar extends ProgressBar {
    /**
     * Duration of the color changing animation
     */
    public int colorChangeDuration = 900;

    public int color = 0;

    public SmoothProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Changing progress color with animation
     *
     * @param color color to change to
     */
    public void animateColor(int color) {
        if (color == this.color) return;

        HsvGradient gradient = new HsvGradient(this.color, color);

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(colorChangeDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // mutate() gives this bar its own drawable state, so the SRC_ATOP tint does not
                // spread to other views that share the same drawable.
                getProgressDrawable()
                        .mutate()
                        .setColorFilter(
                                gradient.interpolate(valueAnimator.getAnimatedFraction()),
                                PorterDuff.Mode.SRC_ATOP);
            }
        });

        animator.start();

        // color takes the target as soon as the animation starts, so a second call made
        // mid-animation builds its gradient from the earlier target rather than from the color
        // currently shown.
        this.color = color;
    }

    /**
     * Changing progress color without animation
     *
     * @param color color to change to
     */
    public void setColor(int color) {
        if (color == this.color) return;

        this.color = color;

        getProgressDrawable().mutate().setColorFilter(this.color, PorterDuff.Mode.SRC_ATOP);

        invalidate();
    }

    /**
     * Color changing animation duration
     *
     * @param colorChangeDuration duration
     */
    public void setColorChangeAnimationDuration(int colorChangeDuration) {
        if (colorChangeDuration == this.colorChangeDuration) return;

        this.colorChangeDuration = colorChangeDuration;
    }
}
