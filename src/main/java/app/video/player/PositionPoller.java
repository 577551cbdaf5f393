/*
 * Runs on its own thread, pushing the buffered percentage to the player about once a second until
 * release clears the player's playing flag.
 */
package app.video.player;

import com.google.android.exoplayer2.Player;

import app.util2.AppContext;

public class PositionPoller implements Runnable {

    public final ExoVideoPlayer player;
    public final Player mediaPlayer;

    public PositionPoller(ExoVideoPlayer player, Player mediaPlayer) {
        this.player = player;
        this.mediaPlayer = mediaPlayer;
    }

    @Override
    public void run() {
        while (player.playing) {
            // With no media player the loop still sleeps each pass, so it idles instead of
            // spinning.
            if (mediaPlayer != null) {
                int pos = mediaPlayer.getBufferedPercentage();
                mediaPlayer.getCurrentPosition();
                player.updatePosition(pos);
            }
            AppContext.sleepSafely(1000L);
        }
    }
}
