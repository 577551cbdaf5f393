package app.video.player;

import com.google.android.exoplayer2.source.MediaSource;

import app.video.metrics.MediaSourceHolder;

/**
 * Media source holder that also carries the stats its position is written into.
 */
public class StatsHolder extends MediaSourceHolder {
    public final PlaybackStats stats;

    public StatsHolder(MediaSource source, PlaybackStats stats) {
        super(source);
        this.stats = stats;
    }
}
