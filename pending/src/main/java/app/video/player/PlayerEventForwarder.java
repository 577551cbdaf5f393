package app.video.player;

import java.io.Serializable;

/**
 * Forwards video size and first-frame events from the ExoPlayer video listener to the owning
 * player.
 */
public class PlayerEventForwarder implements d.b.a.b.n0.p, Serializable {

    public ExoVideoPlayer handler;

    public PlayerEventForwarder(ExoVideoPlayer handler) {
        this.handler = handler;
    }

    @Override
    public void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        handler.setVideoSize(width, height);
    }

    @Override
    public void b() {
        handler.notifyStarted();
    }

    @Override
    public void C(int width, int height) {
        // Delegates to the interface's default handling.
        d.b.a.b.n0.o.a(this, width, height);
    }
}
