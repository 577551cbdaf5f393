package app.video.player;

/**
 * Once a second, reads the position from the given player and forwards it until playing becomes
 * false.
 */
public class PositionPoller implements Runnable {

    public final ExoVideoPlayer player;
    public final d.b.a.b.t mediaPlayer;

    public PositionPoller(ExoVideoPlayer player, d.b.a.b.t mediaPlayer) {
        this.player = player;
        this.mediaPlayer = mediaPlayer;
    }

    @Override
    public void run() {
        while (player.playing) {
            // The player instance is fixed at construction, so a player created later is never
            // polled by this task.
            if (mediaPlayer != null) {
                int pos = mediaPlayer.d();
                mediaPlayer.c();
                player.updatePosition(pos);
            }
            d.b.a.d.w.v.A0(1000L);
        }
    }
}
