/*
 * Wraps a SimpleExoPlayer in a Serializable object whose public player field can be reassigned.
 */
package app.video.metrics;

import com.google.android.exoplayer2.SimpleExoPlayer;

import java.io.Serializable;

public class ExoPlayerHolder implements Serializable {
    public SimpleExoPlayer player;

    public ExoPlayerHolder(SimpleExoPlayer player) {
        this.player = player;
    }
}
