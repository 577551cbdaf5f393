/*
 * Fades the rating dialog's content view to full opacity over 200 ms once the animation it listens
 * to ends, so the content appears only after that animation.
 */
package app.monster.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class FadeInAnimatorListener extends AnimatorListenerAdapter {
    public final RatingDialog dialog;

    public FadeInAnimatorListener(RatingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        this.dialog.contentView.animate().alpha(1.0F).setDuration(200L).start();
    }
}
