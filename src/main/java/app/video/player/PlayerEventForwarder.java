/*
 * Forwards ExoPlayer video events to an ExoVideoPlayer: size changes update its stored video size,
 * and the first rendered frame marks playback as started.
 */
package app.video.player;

import com.google.android.exoplayer2.video.VideoListener;

import java.io.Serializable;

public class PlayerEventForwarder implements VideoListener, Serializable {

    public ExoVideoPlayer handler;

    public PlayerEventForwarder(ExoVideoPlayer handler) {
        this.handler = handler;
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        handler.setVideoSize(width, height);
    }

    @Override
    public void onRenderedFirstFrame() {
        handler.notifyStarted();
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        // Surface size changes get only the interface's default handling.
        VideoListener.super.onSurfaceSizeChanged(width, height);
    }
}
