package app.video.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MergingMediaSource;

import app.core.runtime.Dispatcher;
import app.core.runtime.Scheduler;

import java.io.Serializable;

/**
 * ExoPlayer-backed player; a poller thread reads position once a second while playing is true.
 */
public class ExoVideoPlayer extends BasePlayer implements Serializable {

    public SimpleExoPlayer exoPlayer;

    public float volume = 0F;
    public boolean playing = true;

    public final transient Object lock = new Object();
    public Looper looper;

    public ExoVideoPlayer(
            final Context context,
            Dispatcher dispatcher,
            Scheduler scheduler,
            Looper looper) {

        super(context, dispatcher, scheduler);

        // Without a supplied looper, the shared playback thread's looper is used, starting that
        // thread first if needed.
        if (looper == null) {
            if (playbackThread == null) {
                initPlaybackThread();
            }
            looper = playbackThread.getLooper();
        }

        this.looper = looper;
    }

    public void setVolume(float volume) {
        // Values outside 0 to 1 are ignored and leave both the stored and the applied volume
        // unchanged.
        if (volume < 0F || volume > 1F) {
            return;
        }
        this.volume = volume;
        exoPlayer.u(volume);
    }

    @Override
    public void updateStatsPosition(MediaSourceHolder mediaSourceHolder) {
        long position;
        try {
            position = exoPlayer.g();
        } catch (IllegalStateException ignore) {
            // -1 marks a position that could not be read.
            position = -1;
        }
        StatsHolder statsHolder = (StatsHolder) mediaSourceHolder;
        long current = position;
        statsHolder.stats.positionMs = current;
    }

    @Override
    public void requestPosition(PositionListener positionListener) {
        long position;
        try {
            if (exoPlayer != null) {
                position = exoPlayer.j();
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
    public void initialisePlayer(VideoResource videoResource) {
        // Holds the lock so that creating and wiring the player cannot interleave with another
        // initialisation.
        synchronized (lock) {
            if (isReleased()) return;

            String message = "initialisePlayer() called with: videoResource = [" + videoResource + "]";

            int[] bufferSizes = this.bufferSizes;
            exoPlayer = new ExoPlayerBuilder()
                    .build(context, bufferSizes, looper)
                    .player;

            // The array must hold at least four entries, in this order: min buffer, max buffer,
            // buffer for playback, buffer after rebuffer.
            setBufferSize("MIN_BUFFER_MS", bufferSizes[0]);
            setBufferSize("MAX_BUFFER_MS", bufferSizes[1]);
            setBufferSize("BUFFER_FOR_PLAYBACK_MS", bufferSizes[2]);
            setBufferSize("BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS", bufferSizes[3]);
            setVolume(0);

            if (playerCallback != null) {
                // The created-player callback is posted to the main thread, not run on the
                // caller's thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        playerCallback.onPlayerCreated(exoPlayer);
                    }
                });
            }

            d.b.a.b.e0.e_2 eventLogger = new d.b.a.b.e0.e_2();

            String userAgent = d.b.a.b.m0.a0.B(context, "exoPlayer");
            d.b.a.b.l0.j_2 bandwidthMeter = new d.b.a.b.l0.j_2();
            d.b.a.b.l0.l_2 dataSourceFactory = new d.b.a.b.l0.l_2(
                    context,
                    userAgent,
                    bandwidthMeter);

            d.b.a.b.h0.s.b_2 mediaSourceFactory = new d.b.a.b.h0.s.b_2(dataSourceFactory);
            d.b.a.b.m0.e_2.p(!mediaSourceFactory.e);
            mediaSourceFactory.b = eventLogger;

            // Listeners are attached only if the player was not released while it was being built.
            if (!isReleased()) {
                ExoVideoListener videoListener = new ExoVideoListener(ExoVideoPlayer.this);
                exoPlayer.w();
                exoPlayer.c.g.add(videoListener);
                exoPlayer.f.add(new PlayerEventForwarder(ExoVideoPlayer.this));
            }

            // playing must be true before the poller starts, or its loop exits at once.
            playing = true;
            Thread monitor = new Thread(new PositionPoller(this, exoPlayer));
            monitor.start();

            setMediaSource(mediaSourceFactory, videoResource);
        }
    }

    @Override
    public void stop() {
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
        // Clearing playing stops the position poller after its current sleep.
        playing = false;
        if (exoPlayer != null) {
            exoPlayer.p();
        }
        cancelTimeouts();
        exoPlayer = null;
        volume = 0F;
    }

    public final void stopPlayer() {
        if (exoPlayer != null) {
            exoPlayer.l();
        }
    }

    public void startPlayback() {
        if (isReleased()) return;

        // Only the first start records the start time, so a resumed playback keeps the original
        // value.
        if (startTimeMs <= 0) {
            startTimeMs = SystemClock.uptimeMillis();
        }

        try {
            exoPlayer.s(true);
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

    public final void setMediaSource(d.b.a.b.h0.s.b_2 mediaSourceFactory, VideoResource videoResource) {
        if (isReleased()) return;

        if (this.initCallback != null) {
            this.initCallback.onPlayerCreated(exoPlayer);
        }
        Uri firstUri = Uri.parse(videoResource.uri);
        d.b.a.b.h0.s firstSource = mediaSourceFactory.a(firstUri);
        // A merged resource plays two URIs together through a MergingMediaSource.
        if (videoResource.isMerged()) {
            Uri secondUri = Uri.parse(((MergedVideoResource) videoResource).secondUri);
            d.b.a.b.h0.s secondSource = mediaSourceFactory.a(secondUri);
            exoPlayer.o(new MergingMediaSource(firstSource, secondSource));
        } else {
            exoPlayer.o(firstSource);
        }
    }
}
