package app.network;

/**
 * A time source for trackers (ms).
 */
public interface PlaybackClock {
    long now();
}
