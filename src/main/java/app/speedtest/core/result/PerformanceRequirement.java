/*
 * Holds one rating's thresholds (maximum latency, minimum download and minimum upload), either
 * read from a JSON entry or given directly. It maps each Metric to its threshold and to whether
 * larger values are better, which lets PerformanceRequirements rate or merge any metric in one
 * loop.
 */
package app.speedtest.core.result;

import app.util2.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

public class PerformanceRequirement {

   public Rating rating;
   /**
    * Each threshold defaults to 0, so a value that is never read from JSON stays 0.
    */
   public long maxLatency = 0L;
   public long minDownload = 0L;
   public long minUpload = 0L;

   public static PerformanceRequirement.Direction directionOf(PerformanceRequirement.Metric metric) {
      switch(metric) {
         case DOWNLOAD:
            return PerformanceRequirement.Direction.GREATER_BETTER;
         case UPLOAD:
            return PerformanceRequirement.Direction.GREATER_BETTER;
         case LATENCY:
            return PerformanceRequirement.Direction.SMALLER_BETTER;
         default:
            return PerformanceRequirement.Direction.SMALLER_BETTER;
      }
   }

   public long thresholdFor(PerformanceRequirement.Metric metric) {
      switch(metric) {
         case DOWNLOAD:
            return this.minDownload;
         case UPLOAD:
            return this.minUpload;
         case LATENCY:
            return this.maxLatency;
         default:
            return 0L;
      }
   }

   /**
    * Reads perf, maxLat, minDl and minUl in that order. A missing key, or a perf text that is not
    * an exact Rating name, is logged and stops reading, which leaves rating null or the later
    * thresholds at 0.
    */
   public PerformanceRequirement(JSONObject performance) {
      try {
         this.rating = Rating.valueOf(performance.getString("perf"));
         this.maxLatency = performance.getLong("maxLat");
         this.minDownload = performance.getLong("minDl");
         this.minUpload = performance.getLong("minUl");
      } catch(JSONException | IllegalArgumentException ex) {
         AppContext.logError("PerformanceRequirement", ex);
      }

   }

   public PerformanceRequirement(Rating rating, long maxLatency, long minDownload, long minUpload) {
      this.rating = rating;
      this.maxLatency = maxLatency;
      this.minDownload = minDownload;
      this.minUpload = minUpload;
   }

   public static enum Direction {
      GREATER_BETTER,
      SMALLER_BETTER;
   }

   public static enum Metric {
      DOWNLOAD,
      UPLOAD,
      LATENCY;
   }
}
