/*
 * Finishes a cross-fade of a history row's time text. When the fade-out it listens to ends, it
 * swaps in the new text and fades the view back in over 250 ms.
 */
package app.ui.history;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class TextFadeListener implements Animation.AnimationListener {
    public final String text;
    public final HistoryAdapter.HistoryHeaderViewHolder holder;
    public TextFadeListener(HistoryAdapter.HistoryHeaderViewHolder a, String t){
        this.holder = a;
        this.text = t;
    }
    @Override
    public void onAnimationEnd(Animation animation) {
        // The text is set only after the old one has faded fully, so the swap is not seen.
        holder.timeView.setText(String.valueOf(this.text));
        AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(250);
        holder.timeView.startAnimation(fadeInAnimation);
    }

    /**
     * Only the end of the animation matters; the other callbacks do nothing.
     */
    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }
}
