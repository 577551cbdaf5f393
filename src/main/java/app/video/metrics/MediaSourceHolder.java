/*
 * Wraps an ExoPlayer MediaSource in a Serializable object with a reassignable public source field.
 */
package app.video.metrics;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.Serializable;

public class MediaSourceHolder implements Serializable {
    public MediaSource source;

    public MediaSourceHolder(MediaSource source) {
        this.source = source;
    }
}
