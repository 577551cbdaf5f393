package app.video.metrics;

import android.os.SystemClock;

import app.network.PlaybackClock;
import app.video.player.BasePlayer;
import app.video.player.PlaybackListener;

import java.util.List;

/**
 * Clock reading the time since the player's start (ms).
 */
public class PlayerDurationClock implements PlaybackClock {
    public final BasePlayer player;
    public final List<PlaybackListener> listeners;

    public PlayerDurationClock(BasePlayer player, List<PlaybackListener> listeners) {
        this.player = player;
        this.listeners = listeners;
    }

    @Override
    public long now() {
        return SystemClock.uptimeMillis() - player.startTime;
    }
}
