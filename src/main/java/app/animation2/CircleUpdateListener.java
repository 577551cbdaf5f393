/*
 * Animation callback that stores each animated float as the circle's current value and asks for a
 * redraw, of the given view when one was supplied.
 */
package app.animation2;

import android.animation.ValueAnimator;
import android.view.View;

import meteor.test.and.grade.internet.connection.speed.customviews.Circle;

public class CircleUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final Circle circle;
    public final View view;

    public CircleUpdateListener(Circle circle, View view) {
        this.circle = circle;
        this.view = view;
    }

    @Override public void onAnimationUpdate(ValueAnimator animation) {
        circle.currentValue = (float) animation.getAnimatedValue();
        // A null view means the circle draws itself, so the circle is invalidated instead.
        if (view != null) {
            view.postInvalidate();
        } else {
            circle.postInvalidate();
        }
    }
}
