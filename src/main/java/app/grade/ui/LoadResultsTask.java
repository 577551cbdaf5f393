/*
 * Runnable that makes sure the connectivity tracker's configuration is loaded, then hands its
 * overall requirements to the fragment as its performance evaluator.
 */
package app.grade.ui;

import app.speedtest.core.result.PerformanceConfigLoader;

import meteor.test.and.grade.internet.connection.speed.Application;

public class LoadResultsTask implements Runnable {
    public final SpeedTestFragment fragment;

    public LoadResultsTask(SpeedTestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        final PerformanceConfigLoader loader = Application.getConnectivityTracker();
        // Called before overallRequirements is read, so the fragment gets the value after loading.
        loader.ensureLoaded();
        fragment.performanceEvaluator = loader.overallRequirements;
    }
}
