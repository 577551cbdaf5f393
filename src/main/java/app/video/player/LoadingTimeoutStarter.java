/*
 * Runnable that starts a countdown from the player's remaining loading timeout; on expiry it posts
 * a loading timeout event, stops loading and fails the player with error code 1.
 */
package app.video.player;

import android.os.CountDownTimer;

public class LoadingTimeoutStarter implements Runnable {

    public final BasePlayer player;

    public LoadingTimeoutStarter(BasePlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        player.loadingTimer = new CountDownTimer(player.loadingTimeoutMs, 1_000L) {
            @Override
            public void onTick(long remaining) {
                // Writing back the remaining time means a later run of this task counts down from
                // what is left, not the full timeout.
                player.loadingTimeoutMs = remaining;
            }

            @Override
            public void onFinish() {
                player.postEvent("TIMEOUT_LOADING_PLAYER", null);
                player.errorCode = 1;
                player.stopLoading();
                player.onError(1);
            }
        };
        player.loadingTimer.start();
    }
}
