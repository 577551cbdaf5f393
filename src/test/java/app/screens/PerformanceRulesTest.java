package app.screens;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.speedtest.core.result.PerformanceRequirement;
import app.speedtest.core.result.PerformanceRequirements;
import app.speedtest.core.result.Rating;

/** The thresholds every rating of the app screens rests on. */
@RunWith(RobolectricTestRunner.class)
public class PerformanceRulesTest {

    @Test
    public void mergedRequirementsKeepTheStrictestThresholdOfEveryApp() throws Exception {
        // the first app is the strictest on download, the second on latency and upload
        PerformanceRequirements merged = new PerformanceRequirements(Arrays.asList(
                requirements(100, 9000, 100), requirements(50, 1000, 800)));
        PerformanceRequirement awesome = merged.getRequirement(Rating.AWESOME);
        assertEquals(9000, awesome.minDownload);
        assertEquals(800, awesome.minUpload);
        assertEquals(50, awesome.maxLatency);
        assertEquals(Rating.VERY_GOOD, merged.getRequirement(Rating.VERY_GOOD).rating);
    }

    @Test
    public void metricRatingsFollowTheirDirection() throws Exception {
        PerformanceRequirements app = requirements(100, 9000, 100);
        assertEquals(Rating.AWESOME, app.ratingFor(9000, PerformanceRequirement.Metric.DOWNLOAD));
        assertEquals(Rating.VERY_GOOD, app.ratingFor(8999, PerformanceRequirement.Metric.DOWNLOAD));
        assertEquals(Rating.AWESOME, app.ratingFor(100, PerformanceRequirement.Metric.LATENCY));
        assertEquals(Rating.VERY_GOOD, app.ratingFor(101, PerformanceRequirement.Metric.LATENCY));
        // a speed below 1000 kbps meets thresholds in the same unit
        assertEquals(Rating.VERY_GOOD, app.ratingFor(60, PerformanceRequirement.Metric.UPLOAD));
        // no latency measured is poor
        assertEquals(Rating.POOR, app.ratingFor(0, PerformanceRequirement.Metric.LATENCY));
    }

    private static PerformanceRequirements requirements(long awesomeLatency, long awesomeDownload, long awesomeUpload)
            throws Exception {
        JSONArray array = new JSONArray();
        array.put(new JSONObject().put("perf", "AWESOME").put("maxLat", awesomeLatency).put("minDl", awesomeDownload).put("minUl", awesomeUpload));
        array.put(new JSONObject().put("perf", "VERY_GOOD").put("maxLat", 200).put("minDl", 5000).put("minUl", 50));
        array.put(new JSONObject().put("perf", "OK").put("maxLat", 400).put("minDl", 2000).put("minUl", 20));
        array.put(new JSONObject().put("perf", "POOR").put("maxLat", 100000).put("minDl", 0).put("minUl", 0));
        return new PerformanceRequirements(array);
    }
}
