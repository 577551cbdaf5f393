/*
 * Wraps an ExoPlayer instance inside BasePlayer. initialisePlayer builds the player under the lock
 * on the given or playback-thread looper, records buffer sizes, mutes it, attaches listeners,
 * starts a PositionPoller thread and finally prepares the media source. startPlayback sets
 * play-when-ready and reports the start. stop, onError and release tear the player down, and
 * release clears the playing flag that ends the poller loop.
 */
package app.video.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import app.net.detect.NetworkStateProvider;
import app.network.NetworkListener;
import app.video.metrics.FetchResult;
import app.video.metrics.MediaSourceHolder;
import app.video.metrics.PairedFetchResult;

import java.io.Serializable;

public class ExoVideoPlayer extends BasePlayer implements Serializable {

    /**
     * Null before initialisePlayer builds it and again after release.
     */
    public SimpleExoPlayer exoPlayer;

    /**
     * Last accepted volume in 0..1; set to 0 on initialisation and on release.
     */
    public float volume = 0F;
    /**
     * Loop flag read by the PositionPoller thread; initialisePlayer sets it true before starting
     * that thread and release sets it false to end it.
     */
    public boolean playing = true;

    /**
     * Held for the whole of initialisePlayer so two initialisations cannot build players at the
     * same time.
     */
    public final transient Object lock = new Object();
    /**
     * Looper the ExoPlayer is built on, either passed in or taken from the base class playback
     * thread.
     */
    public Looper looper;

    public ExoVideoPlayer(
            final Context context,
            NetworkListener dispatcher,
            NetworkStateProvider scheduler,
            Looper looper) {

        super(context, dispatcher, scheduler);

        // With no looper given, the shared playback thread is created on first need and its looper
        // is used instead.
        if (looper == null) {
            if (playbackThread == null) {
                initPlaybackThread();
            }
            looper = playbackThread.getLooper();
        }

        this.looper = looper;
    }

    public void setVolume(float volume) {
        // Out-of-range values are ignored without error, so 1.5 or -0.1 leave the previous volume
        // in place.
        if (volume < 0F || volume > 1F) {
            return;
        }
        this.volume = volume;
        exoPlayer.setVolume(volume);
    }

    @Override
    public void updateStatsPosition(MediaSourceHolder mediaSourceHolder) {
        long position;
        // A position lookup that throws IllegalStateException is recorded as -1; the holder must
        // be a StatsHolder or the cast throws ClassCastException.
        try {
            position = exoPlayer.getCurrentPosition();
        } catch (IllegalStateException ignore) {
            position = -1;
        }
        StatsHolder statsHolder = (StatsHolder) mediaSourceHolder;
        long current = position;
        statsHolder.stats.positionMs = current;
    }

    @Override
    public void requestPosition(PositionListener positionListener) {
        // Reports the buffered position, not the playback position; -1 when there is no player, or
        // when the lookup throws IndexOutOfBoundsException, which is also sent to the tracker.
        long position;
        try {
            if (exoPlayer != null) {
                position = exoPlayer.getBufferedPosition();
            } else {
                position = -1;
            }
        } catch (IndexOutOfBoundsException e) {
            tracker.reportError(e, getCurrentPosition());
            position = -1;
        }
        positionListener.onPosition(position);
    }

    @Override
    public void initialisePlayer(FetchResult videoResource) {
        synchronized (lock) {
            // A released player is not rebuilt; the method returns before creating anything.
            if (isReleased()) return;

            String message = "initialisePlayer() called with: videoResource = [" + videoResource + "]";

            // The array needs at least four entries, read as min buffer, max buffer, buffer for
            // playback and buffer after rebuffer.
            int[] bufferSizes = this.bufferSizes;
            exoPlayer = new ExoPlayerBuilder()
                    .build(context, bufferSizes, looper)
                    .player;

            setBufferSize("MIN_BUFFER_MS", bufferSizes[0]);
            setBufferSize("MAX_BUFFER_MS", bufferSizes[1]);
            setBufferSize("BUFFER_FOR_PLAYBACK_MS", bufferSizes[2]);
            setBufferSize("BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS", bufferSizes[3]);
            setVolume(0);

            // The created player is delivered on the main looper rather than on the thread running
            // this method.
            if (playerCallback != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        playerCallback.onPlayerCreated(exoPlayer);
                    }
                });
            }

            // The extractors factory and the data source factory, which uses the bandwidth meter,
            // feed the progressive source factory that setMediaSource uses.
            DefaultExtractorsFactory eventLogger = new DefaultExtractorsFactory();

            String userAgent = Util.getUserAgent(context, "exoPlayer");
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(context).build();
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(
                    context,
                    userAgent,
                    bandwidthMeter);

            ProgressiveMediaSource.Factory mediaSourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);
            mediaSourceFactory.setExtractorsFactory(eventLogger);

            // release does not take the lock, so the player may have been released since the check
            // at the top of the method.
            if (!isReleased()) {
                ExoVideoListener videoListener = new ExoVideoListener(ExoVideoPlayer.this);
                exoPlayer.addListener(videoListener);
                exoPlayer.addAnalyticsListener(videoListener);
                exoPlayer.addVideoListener(new PlayerEventForwarder(ExoVideoPlayer.this));
            }

            // Set before the poller thread starts so its loop does not exit on the first check.
            playing = true;
            Thread monitor = new Thread(new PositionPoller(this, exoPlayer));
            monitor.start();

            // Runs last, so listeners are attached before prepare starts loading.
            setMediaSource(mediaSourceFactory, videoResource);
        }
    }

    @Override
    public void stop() {
        // onError runs these same steps but records the error code first.
        stopPlayer();
        detachSurface();
        release();
    }

    @Override
    public void onError(int error) {
        stopPlayer();
        errorCode = error;
        detachSurface();
        release();
    }

    @Override
    public void release() {
        // Nulling exoPlayer afterwards makes later null checks skip the freed player, and clearing
        // playing ends the poller loop.
        finishTest();
        playing = false;
        if (exoPlayer != null) {
            exoPlayer.release();
        }
        cancelTimeouts();
        exoPlayer = null;
        volume = 0F;
    }

    public final void stopPlayer() {
        if (exoPlayer != null) {
            exoPlayer.stop();
        }
    }

    public void startPlayback() {
        if (isReleased()) return;

        // Only the first start is recorded; a value of -1 or 0 counts as unset.
        if (startTimeMs <= 0) {
            startTimeMs = SystemClock.uptimeMillis();
        }

        try {
            // If ExoPlayer throws IllegalStateException, the error is reported and the player is
            // stopped, cleared and released.
            exoPlayer.setPlayWhenReady(true);
            if (listener != null) {
                listener.onPlaybackStarted();
            }
            postEvent("VIDEO_STARTED", null);
            notifyStarted();
        } catch (IllegalStateException ignore) {
            tracker.reportError(ignore, getCurrentPosition());
            stopPlayer();
            clearState();
            release();
        }
    }

    public final void setMediaSource(ProgressiveMediaSource.Factory mediaSourceFactory, FetchResult videoResource) {
        if (isReleased()) return;

        // initCallback receives the player before any source is set.
        if (this.initCallback != null) {
            this.initCallback.onPlayerCreated(exoPlayer);
        }
        Uri firstUri = Uri.parse(videoResource.body);
        MediaSource firstSource = mediaSourceFactory.createMediaSource(firstUri);
        // A PairedFetchResult carries a separate audio URI whose source is merged with the body
        // source so both play together; any other result uses only the body URI.
        if (videoResource instanceof PairedFetchResult) {
            Uri secondUri = Uri.parse(((PairedFetchResult) videoResource).audio);
            MediaSource secondSource = mediaSourceFactory.createMediaSource(secondUri);
            exoPlayer.setMediaSource(new MergingMediaSource(firstSource, secondSource));
        } else {
            exoPlayer.setMediaSource(firstSource);
        }
        exoPlayer.prepare();
    }
}
