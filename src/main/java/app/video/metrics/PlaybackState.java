/*
 * Lists sixteen playback states, covering preparation, play, pause, buffering, seeking, errors and
 * cancellation.
 */
package app.video.metrics;

public enum PlaybackState {
    GETTING_INFORMATION,
    PLAYER_PREPARING,
    PLAYER_READY,
    FINISHED,
    STARTED,
    PAUSED,
    STOPPED,
    START_BUFFERING,
    STOP_BUFFERING,
    SEEK_START,
    SEEK_END,
    ERROR,
    CANCELLED,
    INTENTIONAL_INTERRUPTED,
    UNKNOWN,
    CUSTOM
}
