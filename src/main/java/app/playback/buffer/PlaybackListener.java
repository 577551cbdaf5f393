/*
 * Callback for session state changes and playback time updates, each delivered with the current
 * video measurement result.
 */
package app.playback.buffer;

import app.video.metrics.PlaybackState;
import app.video.metrics.VideoMeasurementResult;

public interface PlaybackListener {
    void onSessionUpdate(VideoMeasurementResult videoMeasurementResult, PlaybackState playbackState);

    void onTimeUpdate(VideoMeasurementResult videoMeasurementResult, long time);
}
