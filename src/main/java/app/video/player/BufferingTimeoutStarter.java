/*
 * Runnable that starts a countdown from the player's remaining buffering timeout; on expiry it
 * posts a timeout event, stops loading and fails the player with error code 2.
 */
package app.video.player;

import android.os.CountDownTimer;

public class BufferingTimeoutStarter implements Runnable {

    public final BasePlayer player;

    public BufferingTimeoutStarter(BasePlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        player.bufferingTimer = new CountDownTimer(player.bufferingTimeoutMs, 1_000L) {
            @Override
            public void onTick(long remaining) {
                // Writing back the remaining time means a later run of this task counts down from
                // what is left, not the full timeout.
                player.bufferingTimeoutMs = remaining;
            }

            @Override
            public void onFinish() {
                player.postEvent("TIMEOUT_BUFFERING", null);
                player.errorCode = 2;
                player.stopLoading();
                player.onError(2);
            }
        };
        player.bufferingTimer.start();
    }
}
