/*
 * Describes a SEND_RESULTS job result. The constructor fixes the delay, payload and limit, sets
 * extra to an empty string and stamps createdAt, and each getter returns its field unchanged.
 * populate() adds nothing to the JSON object it receives.
 */
package app.talravan.result;

import app.jobs.factory.MediationType;
import org.json.JSONObject;
import task.JobResultCallback;

public final class SendResultsEvent extends JobResultCallback {
   public final long createdAt;
   public final String type;
   public final String extra;
   public final long delayMs;
   public final String payload;
   public final long limit;

   public SendResultsEvent(long delayMs, String payload, long limit) {
      this.delayMs = delayMs;
      this.payload = payload;
      this.limit = limit;
      this.extra = "";
      // createdAt is wall-clock milliseconds at construction, so two events built at different
      // moments differ even with equal arguments.
      this.createdAt = System.currentTimeMillis();
      MediationType mediationType = MediationType.SEND_RESULTS;
      this.type = "SEND_RESULTS";
   }

   @Override
   public void populate(JSONObject jsonObject) {
   }

   @Override
   public String getExtra() {
      return this.extra;
   }

   @Override
   public long getCreatedAt() {
      return this.createdAt;
   }

   @Override
   public String getType() {
      return this.type;
   }

   @Override
   public long getDelayMs() {
      return this.delayMs;
   }

   @Override
   public String getPayload() {
      return this.payload;
   }

   @Override
   public long getLimit() {
      return this.limit;
   }
}
