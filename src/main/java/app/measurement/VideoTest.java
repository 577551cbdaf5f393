/*
 * Runs a video playback measurement together with ping, UDP and download sub tests. perform
 * creates a BufferConfigTask for the player and starts the three sub tests with a non-saving copy
 * of the request. Each sub test gets a listener that counts down one shared latch of three. A
 * VideoResultPublisher registered on the task group waits on that latch when the group completes,
 * then builds, stores and publishes the results. The static running flag, shared by all instances,
 * makes perform ignore calls while it is set, and VideoResultPublisher clears it; stored rows are
 * read and trimmed through the VideoDatabase singleton.
 */
package app.measurement;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.cell.scan.DownloadTask;
import app.cell.scan.UdpTask;
import app.measurement.base.BaseMeasurement;
import app.playback.buffer.BufferConfigTask;
import app.playback.buffer.PlaybackListener;
import telephony.monitor.PhoneMonitor;
import d.c.a.n.speedtest.CompletionListener;
import d.c.a.n.speedtest.TaskMarker;
import d.c.a.n.task.ListenerProvider;
import d.c.a.n.task.ResultTask;
import d.c.a.n.task.TestDataSource;
import app.telemetry.storage.DatabaseProvider;
import app.video.player.BasePlayer;

import app.measurement.MeasurementResult;

import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoTest extends BaseMeasurement implements ResultTask, ListenerProvider, TestDataSource {

    /** {@inheritDoc}. */
    @Override
    public DatabaseProvider getSource() {
        return VideoDatabase.getInstance();
    }

    /** {@inheritDoc}. */
    @Override
    public void setNetworkState(int finalId, int i) {
        // Deletes the inclusive _id range, for example 3 to 7 removes five rows, then runs VACUUM;
        // a failure of either statement is swallowed.
        SQLiteDatabase database = VideoDatabase.getInstance().getDatabase();
        String query = "delete from video where _id >= " + finalId + " AND _id <= " + i;
        try {
            database.execSQL(query);
        } catch (Exception e) {/* Nothing. */}
        try {
            database.execSQL("vacuum;");
        } catch (Exception e) {/* Nothing. */}
    }

    /** {@inheritDoc}. */
    @Override
    public Cursor getCursor() {
        // At most 1000 rows, oldest _id first.
        return VideoDatabase.getInstance().getDatabase().rawQuery("select * from video order by _id asc limit 1000", null);
    }

    public static AtomicBoolean running = new AtomicBoolean(false);

    /* Variables used to keep track of status: */
    public BufferConfigTask taskGroup;
    public transient CompletionListener resultListener;
    public transient TaskMarker completionListener;
    public transient PlaybackListener statusListener;
    public transient BasePlayer videoPlayer;

    public PingTask speedTask;
    public DownloadTask downloadTask;
    public VideoTestResults results;
    public UdpTask pingTask;

    @Override public Set<PhoneMonitor> getRequiredListeners() {
        return new PingTask().getRequiredListeners();
    }

    @Override public int getTimeRequired() {
        // Valid only after perform has assigned both fields; VideoResultPublisher uses it as its
        // latch timeout, so for example 30000 and 60000 give 60000.
        return Math.max(speedTask.getTimeRequired(), taskGroup.getTimeRequired());
    }

    @Override public MeasurementType getType() {
        return MeasurementType.CORE_X_YOUTUBE_EXOPLAYER_VIDEOTEST;
    }

    @Override public void perform(MeasurementInstruction instruction) {
        ConfiguredMeasurement request;
        // A plain instruction is wrapped with the ConfiguredMeasurement copy constructor, so
        // VideoResultPublisher always receives a ConfiguredMeasurement.
        if (instruction instanceof ConfiguredMeasurement) {
            request = (ConfiguredMeasurement) instruction;
        } else {
            request = new ConfiguredMeasurement(instruction);
        }
        if (request != null && !running.get()) { // Single-shot checking for outstanding tests.
            prepare();

            request.time = System.currentTimeMillis();
            MeasurementInstruction unpacked = new MeasurementInstruction(request);
            unpacked.saveToDb = false;

            // Prepare synchronized/un-synchronized sub tests:
            CountDownLatch latch = new CountDownLatch(3);

            // The latch count of three matches the three sub tests below, each counting down from
            // its own finish listener, which removes itself first.
            taskGroup = new BufferConfigTask(videoPlayer);
            statusListener = null;
            taskGroup.add(statusListener);

            speedTask = new PingTask();
            speedTask.perform(unpacked);
            speedTask.addOnFinishListener(new FirstTaskLatchListener(this, latch));

            pingTask = new UdpTask();
            pingTask.perform(unpacked);
            pingTask.addOnFinishListener(new SecondTaskLatchListener(this, latch));

            downloadTask = new DownloadTask();
            downloadTask.perform(unpacked);
            downloadTask.addOnFinishListener(new ThirdTaskLatchListener(this, latch));

            // The result handler listener:
            resultListener = new VideoResultPublisher(this, latch, request);
            // Added before taskGroup.perform, so the publisher is registered before the group can
            // complete.
            taskGroup.add(resultListener);
            taskGroup.perform(request);
        }
    }

    @Override public MeasurementResult retrieveResult() {
        return results;
    }

    @Override
    public String getLabel() {
        return "video";
    }
}
