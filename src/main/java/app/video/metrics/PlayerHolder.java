package app.video.metrics;

import app.net.SampleSink;
import app.video.player.BasePlayer;

/**
 * Traffic sample sink: the samples go to this player.
 */
public class PlayerHolder implements SampleSink {
    public final BasePlayer player;

    public PlayerHolder(BasePlayer player) {
        this.player = player;
    }
}
