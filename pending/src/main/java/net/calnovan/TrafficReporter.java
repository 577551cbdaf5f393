/*
 * A Runnable that repeatedly measures this app's traffic and pushes the byte counts to a player.
 * It shares TrafficMonitor's stats reader, listener and interval. Each pass takes a fresh UID
 * snapshot, subtracts the starting baseline, wraps the download and upload differences in a
 * TrafficSnapshot and hands it to the player. It then sleeps for intervalMillis. The loop only
 * checks for interruption at the top of each pass.
 */
package net.calnovan;

import app.util2.AppContext;
import app.video.player.BasePlayer;
import app.video.player.PlayerRef;

import java.util.Locale;

/**
 *
 * This class monitors network stream
 * and notify about traffic sample to player
 */
public class TrafficReporter implements Runnable {

    public final TrafficMonitor tracker;

    public TrafficReporter(TrafficMonitor tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {

        // traffic is measured against the snapshot taken when the task started
        TrafficSnapshot lastSnapshot = tracker.stats.snapshot();
        while (!Thread.currentThread().isInterrupted()) {

            TrafficSnapshot currentSnapshot = tracker.stats.snapshot();

            long lastSnapshotUploadBytes = lastSnapshot.txBytes;
            long currentSnapshotUploadBytes = currentSnapshot.txBytes;

            long lastSnapshotDownloadBytes = lastSnapshot.rxBytes;
            long currentSnapshotDownloadBytes = currentSnapshot.rxBytes;

            // Example: a baseline of 1,000 sent bytes and a current reading of 4,000 give an
            // upload delta of 3,000.
            long uploadDelta = currentSnapshotUploadBytes - lastSnapshotUploadBytes;

            long downloadDelta = currentSnapshotDownloadBytes - lastSnapshotDownloadBytes;

            // The constructor order is received bytes first, then sent bytes, so the download
            // delta goes first.
            TrafficSnapshot deltaSnapshot = new TrafficSnapshot(downloadDelta, uploadDelta);
            String bytesTransfered = String.format(Locale.US, "[DOWNLOAD] %.02f MB - [UPLOAD] %.02f MB", deltaSnapshot.rxBytes / (1024.0 * 1024.0), deltaSnapshot.txBytes / (1024.0 * 1024.0));

            // send sample to listener
            BasePlayer listener = ((PlayerRef) tracker.listener).player;
            // Requires tracker.listener to be a PlayerRef. Any other MonitorListener throws
            // ClassCastException here and ends the loop.
            listener.addSample(deltaSnapshot);

            AppContext.sleepSafely(tracker.intervalMillis);
        }
    }
}
