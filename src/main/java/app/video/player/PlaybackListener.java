package app.video.player;

/**
 * Told about the stages of one playback run.
 */
public interface PlaybackListener {
    void onPlaybackStarted();

    void onGettingInformation();

    void onStatsReady(PlaybackStats stats);
}
