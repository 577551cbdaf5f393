/*
 * Finishes a video test run after its task group completes. onComplete waits on the latch that the
 * three sub test listeners count down, for at most getTimeRequired milliseconds. It then pairs
 * each telephony result of the ping sub test with the download location, the task group result and
 * the UDP result in a VideoTestResults that becomes the test's result. Rows are saved and possibly
 * uploaded only when the request asks for saving, and the shared running flag gates the final
 * listener cleanup and finish notification.
 */
package app.measurement;

import android.content.ContentValues;

import app.cell.scan.LocationSample;
import app.cell.scan.TimeFixedLocation;
import app.cell.scan.UdpTask;
import app.config2.AppConfig;
import app.config2.AppSettings;
import d.c.a.n.speedtest.CompletionListener;
import app.report.UploadPolicy;
import app.report.Uploader;
import app.telemetry.storage.IpPreferences;

import app.util2.AppContext;

import app.measurement.MeasurementResult;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

// Stores and uploads the video test results once the sub tests have finished:
public class VideoResultPublisher implements CompletionListener {

    public final VideoTest test;
    public final CountDownLatch latch;
    public final ConfiguredMeasurement request;

    public VideoResultPublisher(VideoTest test, CountDownLatch latch, ConfiguredMeasurement request) {
        this.test = test;
        this.latch = latch;
        this.request = request;
    }

    @Override
    public void onComplete() {
        try {
            // The timeout is in milliseconds; on timeout the method continues with whatever results
            // exist.
            latch.await(test.getTimeRequired(), TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // An interrupt is absorbed here and processing continues as it would after a timeout.
            Thread.currentThread().getName();
        }
        VideoTest task = test;
        MeasurementInstruction config = request;

        // Each pass builds a new VideoTestResults and stores it on the test, so task.results holds
        // the last one; a null entry still yields results from the task group and the UDP test.
        for (MeasurementResult result : task.speedTask.getTelephonyResults().values()) {
            CompositeResult resultEntry = (CompositeResult) result;
            if (resultEntry != null) {
                resultEntry.name = config.name;
                LocationSample locationSample = (LocationSample) task.downloadTask.retrieveResult();
                // As in SpeedTest, a null download result is skipped here.
                TimeFixedLocation location = locationSample == null ? null : locationSample.getLocation();
                // A latitude of exactly 0.0 counts as no location, matching the speed path.
                if (location != null && location.mLatitude != 0.0) {
                    resultEntry.results.put(LocationSample.class, locationSample);
                }
            }

            VideoTestResults.VideoResultsBuilder builder = new VideoTestResults.VideoResultsBuilder();
            builder.addResult(task.taskGroup.result);

            builder.addResult(resultEntry);
            UdpTask t = task.pingTask;
            t.notifyFinish();
            builder.addResult(t.result);

            task.results = new VideoTestResults(builder);

            // request is the original instruction, not the copy given to the sub tests with
            // saveToDb false; upload is considered only inside this branch, so unsaved runs are
            // never uploaded from here.
            if (config.saveToDb) {
                VideoDatabase videoDatabase = VideoDatabase.getInstance();
                VideoTestResults videoResults = task.results;
                ContentValues values = new ContentValues();
                AppContext.fillContentValues(values);
                videoResults.getClass().getSimpleName();
                videoResults.toContentValues(values);
                videoDatabase.getDatabase().insert("video", null, values);

                // Check if we need to upload results:
                AppSettings settings = AppConfig.getInstance().config;
                UploadPolicy policy = UploadPolicy.SingletonHolder.INSTANCE;
                policy.settings = settings;
                if (policy.isExtended(task.getType())) {
                    app.apikey.AppConfig uploadConfig = app.apikey.AppConfig.load(IpPreferences.AppContextProvider.INSTANCE);
                    Uploader postProcessor = Uploader.InstanceHolder.instance;
                    postProcessor.config = uploadConfig;
                    postProcessor.send(task.getType(), task, VideoDatabase.getInstance(),
                            Uploader.Frequency.IMMEDIATE, settings);
                }
            }
        }

        // Trigger completion notification:

        if (VideoTest.running.getAndSet(false)) {
            // getAndSet lets only the call that finds the flag set clear it, detach the three
            // listeners and notify finish; a completion arriving with the flag already false does
            // neither.
            if (task.taskGroup != null) {
                task.taskGroup.remove(task.resultListener);
                task.taskGroup.remove(task.completionListener);
                task.taskGroup.remove(task.statusListener);
                task.resultListener = null;
                task.completionListener = null;
                task.statusListener = null;
            }
            task.notifyFinish();
        }
    }
}
