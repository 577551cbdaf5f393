package app.video.metrics;

import app.network.PlaybackClock;
import app.video.player.BasePlayer;
import app.video.player.PlaybackListener;

import java.util.List;

/**
 * Clock reading the player's playback position (ms).
 */
public class PlayerPositionClock implements PlaybackClock {
    public final BasePlayer player;
    public final List<PlaybackListener> listeners;

    public PlayerPositionClock(BasePlayer player, List<PlaybackListener> listeners) {
        this.player = player;
        this.listeners = listeners;
    }

    @Override
    public long now() {
        return player.getCurrentPosition();
    }
}
