/*
 * Binds a video player to one measurement run and gives it four buffer intervals, taken from the
 * instruction or from video config defaults. perform writes this task, the instruction's provider
 * and a cleared last result into the player. Playback, completion and marker listeners live in
 * copy-on-write lists, and playback listeners receive session updates through notifySessionUpdate.
 * The result object is created once per task and handed out by retrieveResult.
 */
package app.playback.buffer;

import app.config2.AppConfig;
import app.config2.AppSettings;
import app.measurement.ConfiguredMeasurement;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementType;
import d.c.a.n.speedtest.CompletionListener;
import d.c.a.n.speedtest.TaskMarker;
import d.c.a.n.task.ResultTask;
import app.video.metrics.MetricsMarker;
import app.video.metrics.PlaybackState;
import app.video.metrics.VideoMeasurementResult;
import app.video.player.BasePlayer;
import app.measurement.MeasurementResult;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class BufferConfigTask implements ResultTask, MetricsMarker {
    /**
     * Completion listeners, kept free of duplicates by addLoadListener; transient excludes them
     * from Java serialization of the task.
     */
    public final transient List<CompletionListener> loadListeners;

    /**
     * Markers can only be removed here; nothing in this class adds to the list.
     */
    public final transient List<TaskMarker> taskMarkers;

    public final transient List<PlaybackListener> playbackListeners;

    public final BasePlayer videoPlayer;
    /**
     * Created empty at construction and returned unchanged by retrieveResult.
     */
    public VideoMeasurementResult result;

    /**
     * CURRENT_TIME starts at -1, and setValue changes it for every user because enum constants are
     * shared single instances.
     */
    public enum PlaybackTimeMode {
        CURRENT_TIME(-1);
        
        public long value;

        PlaybackTimeMode(long value) {
            this.value = value;
        }

        public final void setValue(long value) {
            this.value = value;
        }

        public long getValue() {
            return this.value;
        }
    }

    public BufferConfigTask(BasePlayer videoPlayer) {
        this.loadListeners = new CopyOnWriteArrayList();
        this.taskMarkers = new CopyOnWriteArrayList();
        this.playbackListeners = new CopyOnWriteArrayList();
        this.videoPlayer = videoPlayer;
        this.result = new VideoMeasurementResult();
    }

    public final void notifySessionUpdate(VideoMeasurementResult videoMeasurementResult, PlaybackState playbackState) {
        // remove does not take this lock, but iteration over the copy-on-write list works on a
        // snapshot, so a concurrent removal does not break the loop.
        synchronized (this.playbackListeners) {
            for (PlaybackListener playbackListener : this.playbackListeners) {
                playbackListener.onSessionUpdate(videoMeasurementResult, playbackState);
            }
        }
    }

    @Override
    public void perform(MeasurementInstruction measurementInstruction) {
        BasePlayer videoPlayer = this.videoPlayer;
        // The player reports back to this task, and any result left from an earlier run is
        // cleared.
        videoPlayer.resultTask = this;
        videoPlayer.provider = ((ConfiguredMeasurement) measurementInstruction).provider;
        videoPlayer.lastResult = null;
        // The cast assumes a ConfiguredMeasurement; any other instruction type throws
        // ClassCastException.
        int[] bufferIntervals = ((ConfiguredMeasurement) measurementInstruction).intervals;
        // Without four valid intervals, fall back to the configured buffer defaults
        if (!(bufferIntervals != null && bufferIntervals.length == 4)) {
            // Order is min buffer, max buffer, buffer for playback, buffer after rebuffer, in
            // milliseconds; an instruction array of length 4 is used as given in that same order.
            int[] defaultIntervals = new int[4];
            AppSettings appSettings = AppConfig.getInstance().config;
            JSONObject minBufferContent = appSettings.videoConfig.json;
            // Each default applies when its key is missing, not an int or the JSON is absent,
            // because the thrown exception is swallowed; without min_buffer_ms, slot 0 holds
            // 15000.
            int minBufferMs = 15000;
            try {
                minBufferMs = minBufferContent.getInt("min_buffer_ms");
            } catch (Exception ignored) {
            }
            defaultIntervals[0] = minBufferMs;
            JSONObject maxBufferContent = appSettings.videoConfig.json;
            int maxBufferMs = 30000;
            try {
                maxBufferMs = maxBufferContent.getInt("max_buffer_ms");
            } catch (Exception ignored) {
            }
            defaultIntervals[1] = maxBufferMs;
            JSONObject playbackContent = appSettings.videoConfig.json;
            int bufferForPlaybackMs = 2500;
            try {
                bufferForPlaybackMs = playbackContent.getInt("buffer_for_playback_ms");
            } catch (Exception ignored) {
            }
            defaultIntervals[2] = bufferForPlaybackMs;
            JSONObject rebufferContent = appSettings.videoConfig.json;
            int bufferAfterRebufferMs = 5000;
            try {
                bufferAfterRebufferMs = rebufferContent.getInt("buffer_for_playback_after_rebuffer_ms");
            } catch (Exception ignored) {
            }
            defaultIntervals[3] = bufferAfterRebufferMs;
            bufferIntervals = defaultIntervals;
        }
        // The player holds this array reference, either the instruction's own array or the new
        // defaults.
        videoPlayer.bufferSizes = bufferIntervals;
    }

    @Override
    public MeasurementResult retrieveResult() {
        return this.result;
    }

    @Override
    public int getTimeRequired() {
        // Fixed at 2500, whatever the configured intervals are.
        return 2500;
    }

    @Override
    public MeasurementType getType() {
        // No measurement type is reported for this task.
        return null;
    }

    public void add(PlaybackListener playbackListener) {
        synchronized (this.playbackListeners) {
            // Null and duplicate playback listeners are ignored.
            if (playbackListener != null && !this.playbackListeners.contains(playbackListener)) {
                this.playbackListeners.add(playbackListener);
            }
        }
    }

    public void add(CompletionListener completionListener) {
        // Nulls are dropped here, because addLoadListener alone would add a null entry.
        if (completionListener != null) {
            addLoadListener(completionListener);
        }
    }

    public void remove(PlaybackListener playbackListener) {
        // Removing a listener that is not present does nothing.
        this.playbackListeners.remove(playbackListener);
    }

    public void remove(CompletionListener completionListener) {
        this.loadListeners.remove(completionListener);
    }

    public void remove(TaskMarker taskMarker) {
        this.taskMarkers.remove(taskMarker);
    }

    public void addLoadListener(CompletionListener completionListener) {
        synchronized (this.loadListeners) {
            if (!this.loadListeners.contains(completionListener)) {
                this.loadListeners.add(completionListener);
            }
        }
    }
}
