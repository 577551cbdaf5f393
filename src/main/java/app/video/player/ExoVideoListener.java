package app.video.player;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;

/**
 * Turns ExoPlayer state changes, loads and errors into the player's events.
 */
public class ExoVideoListener implements Player.Listener, AnalyticsListener {

    public final ExoVideoPlayer player;

    public ExoVideoListener(ExoVideoPlayer player) {
        this.player = player;
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        switch (state) {
            case Player.STATE_BUFFERING:
                player.onBufferingStarted();
                break;
            case Player.STATE_READY:
                if (!player.prepared) {
                    player.onPlayerReady();
                    player.startPlayback();
                } else {
                    player.onBufferingEnded();
                }
                break;
            case Player.STATE_ENDED:
                player.onBufferingEnded();
                player.onPlaybackEnded();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        player.tracker.reportError(error, player.getCurrentPosition());
        player.errorCode = 3;
        player.onError(3);
    }

    @Override
    public void onLoadCompleted(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        player.onLoadCompleted(loadEventInfo.bytesLoaded);
    }
}
