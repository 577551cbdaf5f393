/*
 * Parses one app's entry from the performance config into its name, package, overall requirement
 * set and per-activity requirement sets, and rates speed-test results against them. rateResult
 * holds the shared rating rule: PerformanceConfigLoader calls it with the requirements merged
 * across all apps, and rate calls it with this app's own set. The icon is found by building a
 * drawable resource name from the app name.
 */
package app.speedtest.core.result;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.util3.ResourceUtils;
import app.util2.AppContext;
import app.speedtest2.SpeedTestResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig {
   public List<AppConfig.AppActivity> activities;
   public String name;
   public PerformanceRequirements overallRequirements;
   public String packageName;

   /**
    * Reads package, name, overall_requirements and activities in that order; a JSON error on any
    * of them is logged and stops parsing, so the fields after it stay null (a missing
    * overall_requirements leaves activities null).
    */
   public AppConfig(JSONObject object) {
      try {
         this.packageName = object.getString("package");
         this.name = object.getString("name");
         JSONArray overall = object.getJSONArray("overall_requirements");
         this.overallRequirements = new PerformanceRequirements(overall);
         JSONArray arr = object.getJSONArray("activities");
         this.activities = new ArrayList<>();

         for(int i = 0; i < arr.length(); ++i) {
            // A malformed activity entry is logged and skipped, and the remaining entries still
            // load.
            try {
               JSONObject obj = arr.getJSONObject(i);
               this.activities.add(new AppConfig.AppActivity(obj));
            } catch(JSONException ex) {
               AppContext.logError("AppPerformance", ex);
            }
         }

         object.getString("icon_path");
      } catch(JSONException ex) {
         AppContext.logError("AppPerformance", ex);
      }
   }

   public static Rating rateResult(PerformanceRequirements requirements, SpeedTestResult result) {
      if(requirements != null && result != null) {
         // The first requirement (best rating first) that the result fully meets wins
         for(PerformanceRequirement requirement : requirements.getRequirementList()) {
            // All three comparisons are strict. If VERY_GOOD has maxLatency 100, minDownload 5000
            // and minUpload 1000, a result with latency 80, download 6000 and upload 1000 fails on
            // upload and falls through to OK.
            if(result.minMedianLatency < requirement.maxLatency && result.downloadSpeedTrimmed > requirement.minDownload && result.uploadSpeedTrimmed > requirement.minUpload) {
               return requirement.rating;
            }
         }

         // Reached when no listed requirement is fully met; null is returned only when an argument
         // is null.
         return Rating.POOR;
      }
      return null;
   }

   public String getIconName() {
      StringBuilder name = new StringBuilder();
      // Lowercases the name and turns each space into an underscore, so "Video Calls" becomes
      // "icon_video_calls".
      name.append("icon_").append(this.name.toLowerCase().replace(" ", "_"));
      return name.toString();
   }

   public int getIconResId(Context context) {
      return ResourceUtils.getResourceId(this.getIconName(), Drawable.class, context);
   }

   public Rating rate(SpeedTestResult result) {
      return rateResult(this.overallRequirements, result);
   }

   public class AppActivity {
      public String key;
      public PerformanceRequirements requirements;

      public AppActivity(JSONObject object) {
         try {
            this.key = object.getString("key");
            JSONArray requirements_json = object.getJSONArray("requirements");
            this.requirements = new PerformanceRequirements(requirements_json);
         } catch(JSONException ex) {
            AppContext.logError("AppActivity", ex);
         }

      }
   }
}
