/*
 * Prepares one result for display. It rates the result overall and per metric against the merged
 * requirements and turns each per-metric rating into a theme color. A self-reposting task checks
 * the relative-time label every 30 seconds and, when the text changes, fades out the listener's
 * time view and hands the new text to a TextFadeListener. If the requirements failed to load or
 * the result is null, nothing is rated or scheduled, so the ratings stay null and the colors stay
 * 0.
 */
package app.speedtest2;

import android.os.Handler;
import android.view.animation.AlphaAnimation;

import app.callback.ResultTickerListener;
import app.util2.AppContext;
import app.util3.ThemeColors;
import app.speedtest.core.result.PerformanceConfigLoader;
import app.speedtest.core.result.PerformanceRequirement;
import app.speedtest.core.result.PerformanceRequirements;
import app.speedtest.core.result.Rating;
import app.ui.history.HistoryAdapter;
import app.ui.history.TextFadeListener;

import meteor.test.and.grade.internet.connection.speed.Application;

public class ResultTicker {
   public String currentText = "";
   public int downloadColor = 0;
   public Rating downloadRating;
   /**
    * Created with no looper argument, so it binds to the looper of the thread that builds this
    * object, and that thread must have one.
    */
   public Handler handler = new Handler();
   public String lastText = "";
   public ResultTickerListener listener;
   public int latencyColor = 0;
   public Rating latencyRating;
   public Rating overallRating;
   public boolean refreshing = false;
   /** Set while the details screen edits this result's name. */
   public boolean editing = false;
   public Runnable refreshTask = new Runnable() {
      @Override
      public void run() {
         currentText = AppContext.relativeTime(result.timeMillis);
         // Only a change in the formatted text starts a fade, so most checks change nothing on
         // screen.
         if(!currentText.equals(lastText)) {
            lastText = currentText;
            String nextCheck = lastText;
            if(listener != null) {
               // A non-null listener is assumed to be a HistoryHeaderViewHolder; any other
               // ResultTickerListener makes this cast throw.
               HistoryAdapter.HistoryHeaderViewHolder holder = (HistoryAdapter.HistoryHeaderViewHolder) listener;
               AlphaAnimation anim = new AlphaAnimation(1, 0);
               anim.setDuration(250);
               anim.setAnimationListener(new TextFadeListener(holder, nextCheck));
               holder.timeView.startAnimation(anim);
            }
         }
         // Reposts on every run, so the task keeps running every 30000 ms on this handler until it
         // is removed.
         handler.postDelayed(refreshTask, 30000);
      }
   };
   public PerformanceRequirements resultsManager;
   public SpeedTestResult result;
   public int uploadColor;
   public Rating uploadRating;

   public ResultTicker(SpeedTestResult result) {
      this.result = result;
      PerformanceConfigLoader loader = Application.getConnectivityTracker();
      // Runs the one-time config load if it has not happened yet; overallRequirements stays null
      // if that load failed.
      loader.ensureLoaded();
      this.resultsManager = loader.overallRequirements;
      if(this.resultsManager != null) {
         if(result != null) {
            // Setting lastText before the first post keeps the immediate first run from animating
            // unless the text has changed.
            this.lastText = AppContext.relativeTime(result.timeMillis);
            this.handler.post(this.refreshTask);
            // The overall rating needs all three metrics to pass strict comparisons, while the
            // per-metric ratings below use inclusive thresholds, so the two can disagree.
            this.overallRating = Application.getConnectivityTracker().rateResult(result);
            this.downloadRating = this.resultsManager.ratingFor(result.downloadSpeedTrimmed, PerformanceRequirement.Metric.DOWNLOAD);
            this.downloadColor = ThemeColors.INSTANCE.getColorForPerformance(this.downloadRating);
            this.uploadRating = this.resultsManager.ratingFor(result.uploadSpeedTrimmed, PerformanceRequirement.Metric.UPLOAD);
            this.uploadColor = ThemeColors.INSTANCE.getColorForPerformance(this.uploadRating);
            this.latencyRating = this.resultsManager.ratingFor(result.minMedianLatency, PerformanceRequirement.Metric.LATENCY);
            this.latencyColor = ThemeColors.INSTANCE.getColorForPerformance(this.latencyRating);
         }
      }
   }
}
