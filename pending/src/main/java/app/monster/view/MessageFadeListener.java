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
        dialog.titleView.setText(dialog.title);
        dialog.titleView.animate()
                .alpha(1.0f)
                .setDuration(200)
                .start();
    }

}
