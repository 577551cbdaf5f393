/*
 * Keeps one requirement set's per-rating thresholds in a map keyed by Rating, built either from a
 * JSON array or by merging several sets. ratingFor rates a single metric. getRequirementList
 * returns the entries best first for callers that stop at the first match, such as
 * AppConfig.rateResult. PerformanceConfigLoader builds the merged form from every app's overall
 * set.
 */
package app.speedtest.core.result;

import app.util2.AppContext;
import app.speedtest.core.result.PerformanceRequirement.Metric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PerformanceRequirements {

   public Map<Rating, PerformanceRequirement> requirementMap = new HashMap<>();

   public PerformanceRequirements(JSONArray performances) {
      for(int i = 0; i < performances.length(); ++i) {
         try {
            JSONObject e = performances.getJSONObject(i);
            PerformanceRequirement req = new PerformanceRequirement(e);
            // The key is the parsed rating, so a repeated rating overwrites the earlier entry.
            this.requirementMap.put(req.rating, req);
         } catch(JSONException ex) {
            AppContext.logError("PerformanceRequirements", ex);
         }
      }

   }

   /**
    * Walks the ratings from AWESOME down and returns the first whose threshold the value meets,
    * counting equality as a pass. For download thresholds of 10000, 5000, 1000 and 0, a value of
    * 3000 gives OK; for latency thresholds of 30, 60 and 100, a value of 45 gives VERY_GOOD.
    */
   public Rating ratingFor(long value, Metric metric) {
      for(PerformanceRequirement requirement : this.getRequirementList()) {
         long threshold = requirement.thresholdFor(metric);
         boolean greaterIsBetter = PerformanceRequirement.directionOf(metric) == PerformanceRequirement.Direction.GREATER_BETTER;
         if(greaterIsBetter) {
            if(value >= threshold) {
               return requirement.rating;
            }
         } else {
            // A smaller-is-better value of zero or below rates POOR at once, although it would
            // pass every threshold.
            if(value <= 0L) {
               return Rating.POOR;
            }

            if(value <= threshold) {
               return requirement.rating;
            }
         }
      }

      return Rating.POOR;
   }

   public PerformanceRequirement getRequirement(Rating rating) {
      return this.requirementMap.get(rating);
   }

   /**
    * The order is fixed as AWESOME, VERY_GOOD, OK, POOR, and a rating missing from the map appears
    * as null.
    */
   public List<PerformanceRequirement> getRequirementList() {
      ArrayList<PerformanceRequirement> list = new ArrayList<>();
      list.add(this.getRequirement(Rating.AWESOME));
      list.add(this.getRequirement(Rating.VERY_GOOD));
      list.add(this.getRequirement(Rating.OK));
      list.add(this.getRequirement(Rating.POOR));
      return list;
   }

   @Override
   public String toString() {
      return this.requirementMap != null?this.requirementMap.toString():"mRequirementMap NULL";
   }

   // Merges several requirement sets, keeping the strictest threshold of each metric per rating
   public PerformanceRequirements(List<PerformanceRequirements> commonRequirements) {
      for(PerformanceRequirements requirements : commonRequirements) {
         for(Rating perfLevel : Rating.values()) {
            Metric[] metrics = Metric.values();
            Rating notAchieved = null;
            long maxLatency = 0L;
            long minDownload = 0L;
            long minUpload = 0L;

            // The first set seeds the map, so its thresholds take part in every metric's merge.
            if(!this.requirementMap.containsKey(perfLevel)) {
               // The seeded entry is the set's own object, so for the first set each metric is
               // merged with itself and copied unchanged.
               this.requirementMap.put(perfLevel, requirements.requirementMap.get(perfLevel));
            }

            for(Metric metric : metrics) {
               long threshold = requirements.requirementMap.get(perfLevel).thresholdFor(metric);
               {
                  long currentThreshold = this.requirementMap.get(perfLevel).thresholdFor(metric);
                  // Download and upload keep the larger minimum, and latency keeps the smaller
                  // maximum. Minimum downloads of 10000 and 20000 for AWESOME merge to 20000, and
                  // latencies of 50 and 30 merge to 30.
                  if(PerformanceRequirement.directionOf(metric) == PerformanceRequirement.Direction.GREATER_BETTER) {
                     if(threshold <= currentThreshold) {
                        switch(metric) {
                           case DOWNLOAD:
                              minDownload = currentThreshold;
                              break;
                           case UPLOAD:
                              minUpload = currentThreshold;
                              break;
                           case LATENCY:
                              maxLatency = currentThreshold;
                        }
                     } else {
                        switch(metric) {
                           case DOWNLOAD:
                              minDownload = threshold;
                              break;
                           case UPLOAD:
                              minUpload = threshold;
                              break;
                           case LATENCY:
                              maxLatency = threshold;
                        }
                     }
                  } else if(threshold >= currentThreshold) {
                     switch(metric) {
                        case DOWNLOAD:
                           minDownload = currentThreshold;
                           break;
                        case UPLOAD:
                           minUpload = currentThreshold;
                           break;
                        case LATENCY:
                           maxLatency = currentThreshold;
                     }
                  } else {
                     switch(metric) {
                        case DOWNLOAD:
                           minDownload = threshold;
                           break;
                        case UPLOAD:
                           minUpload = threshold;
                           break;
                        case LATENCY:
                           maxLatency = threshold;
                     }
                  }

                  // Every metric sets this, so the rebuilt entry always carries perfLevel as its
                  // rating.
                  notAchieved = perfLevel;
               }
            }

            // The entry is replaced with a new object, so the seeded object from the input set is
            // not modified.
            this.requirementMap.put(perfLevel, new PerformanceRequirement(notAchieved, maxLatency, minDownload, minUpload));
         }
      }

      // Rebuilds AWESOME with each threshold scaled by 1.0 and rounded to a long. The values stay
      // as they are, apart from float precision on very large thresholds.
      PerformanceRequirement requirement = this.requirementMap.get(Rating.AWESOME);
      Rating newRating = Rating.AWESOME;
      long newDownload = Math.round((float)requirement.minDownload * 1.0F);
      long newUpload = Math.round((float)requirement.minUpload * 1.0F);
      long newLatency = Math.round((float)requirement.maxLatency * 1.0F);
      this.requirementMap.put(Rating.AWESOME, new PerformanceRequirement(newRating, newLatency, newDownload, newUpload));
   }
}
