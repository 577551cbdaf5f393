/*
 * When a fade animation on the message view ends, loads the dialog's current message into it and
 * fades it back to full opacity over 200 ms.
 */
package app.monster.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class MessageFadeListener extends AnimatorListenerAdapter {

    public final MonsterDialog dialog;

    public MessageFadeListener(MonsterDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        dialog.messageView.setText(dialog.message);
        dialog.messageView.animate()
                .alpha(1.0f)
                .setDuration(200)
                .start();
    }

}
