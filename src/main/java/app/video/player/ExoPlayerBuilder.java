package app.video.player;

import android.content.Context;
import android.os.Looper;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * Builds the ExoPlayer with the four buffer durations (min, max, for playback, after rebuffer; ms)
 * on the given looper.
 */
public class ExoPlayerBuilder {

    public SimpleExoPlayer player;

    public ExoPlayerBuilder build(Context context, int[] bufferSizes, Looper looper) {
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(bufferSizes[0], bufferSizes[1], bufferSizes[2], bufferSizes[3])
                .build();
        player = new SimpleExoPlayer.Builder(context)
                .setLoadControl(loadControl)
                .setLooper(looper)
                .build();
        // The player is driven from the test's threads as well as its looper, as 2.9 allowed.
        player.setThrowsWhenUsingWrongThread(false);
        return this;
    }
}
