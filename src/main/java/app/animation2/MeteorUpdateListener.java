/*
 * Animation callback that writes each animated float into one slot of the meteor's lengths array,
 * chosen by index, then asks the meteor to redraw.
 */
package app.animation2;

import android.animation.ValueAnimator;

import meteor.test.and.grade.internet.connection.speed.customviews.Meteor;

public class MeteorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final Meteor meteor;
    public final int index;

    public MeteorUpdateListener(Meteor meteor, int index) {
        this.meteor = meteor;
        this.index = index;
    }

    @Override public void onAnimationUpdate(ValueAnimator animation) {
        meteor.lengths[index] = (float) animation.getAnimatedValue();
        meteor.postInvalidate();
    }
}
