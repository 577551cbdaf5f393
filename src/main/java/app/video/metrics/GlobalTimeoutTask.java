package app.video.metrics;

import android.os.CountDownTimer;

import app.video.player.BasePlayer;

/**
 * Starts the global test timer; when it runs out the test ends with what it has.
 */
public class GlobalTimeoutTask implements Runnable {

    public final BasePlayer player;

    public GlobalTimeoutTask(BasePlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        player.globalTimer = new CountDownTimer(player.globalTimeoutMs, 1_000L) {
            @Override
            public void onTick(long remaining) {
            }

            @Override
            public void onFinish() {
                player.postEvent("TIMEOUT_GLOBAL", null);
                player.finishTest();
            }
        };
        player.globalTimer.start();
    }
}
