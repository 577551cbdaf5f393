/*
 * Runs until its thread is interrupted. On each pass it snapshots this app's traffic counters and
 * records the byte difference from the first snapshot, together with the time since the player
 * started. It then sleeps for the sampler's interval. Samples go into the player's locked traffic
 * list, which it reaches by treating the sink as a PlayerHolder.
 */
package app.net;

import android.os.SystemClock;

import app.util2.AppContext;
import app.video.metrics.PlayerHolder;
import app.video.player.BasePlayer;

import java.util.Locale;

public class SamplerTask implements Runnable {

    public final Sampler sampler;

    public SamplerTask(Sampler sampler) {
        this.sampler = sampler;
    }

    @Override
    public void run() {

        // Taken once, so every sample holds the bytes moved since the task began, not since the
        // previous sample.
        TrafficSnapshot first = this.sampler.monitor.snapshot();
        TrafficSnapshot second;
        while (!Thread.currentThread().isInterrupted()) {

            second = this.sampler.monitor.snapshot();

            TrafficSnapshot rawDelta = new TrafficSnapshot(
                    second.rxBytes - first.rxBytes,
                    second.txBytes - first.txBytes
            );

            String.format(
                    Locale.US,
                    "[DOWNLOAD] %.02f MB - [UPLOAD] %.02f MB",
                    (double) rawDelta.rxBytes / (1024.0 * 1024.0),
                    (double) rawDelta.txBytes / (1024.0 * 1024.0)
            );

            // The sink must be a PlayerHolder, or this cast throws and ends the loop.
            PlayerHolder holder = (PlayerHolder) this.sampler.sink;
            BasePlayer player = holder.player;
            long elapsedMs = SystemClock.uptimeMillis() - player.startTime;

            synchronized (player.trafficSamples) {
                player.trafficSamples.add(new TrafficSample(rawDelta, elapsedMs));
            }

            AppContext.sleepSafely(this.sampler.interval);
        }
    }
}
