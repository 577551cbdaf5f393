package app.video.metrics;

import java.io.Serializable;

/**
 * Wraps a media source so it can be passed where Serializable is required.
 */
public class MediaSourceHolder implements Serializable {
    public d.b.a.b.h0.u source;

    public MediaSourceHolder(d.b.a.b.h0.u source) {
        this.source = source;
    }
}
