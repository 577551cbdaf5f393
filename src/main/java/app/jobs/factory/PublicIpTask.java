/*
 * Completes a public IP task synchronously. start() records the start time. When
 * ipCollectionEnabled is set, it reads the cached public IP and local addresses from the
 * preference store; otherwise it clears that store and leaves both fields as they were, which is
 * null on a first run. It then marks the task FINISHED and hands the listener a PublicIpResult.
 * That result is built from the task id, timestamp, session, tag, start time and both addresses.
 */
package app.jobs.factory;

import app.talravan.result.PublicIpResult;
import app.storage.PreferenceStore;
import app.storage.SettingsStore;
import app.storage.TimestampFormatter;
import task.LogEntry;
import task.TaskListener;
import task.TaskMarker;
import task.TaskState;

public final class PublicIpTask extends LogEntry {
   public final PreferenceStore ipHelper;
   public final SettingsStore networkConfig;
   public final TimestampFormatter timing;
   public final String testName;
   public String publicIp;
   public String localIps;
   public long startTime;

   public PublicIpTask(PreferenceStore ipHelper, SettingsStore networkConfig, TimestampFormatter timing, TaskMarker marker) {
      super(marker);
      this.ipHelper = ipHelper;
      this.networkConfig = networkConfig;
      this.timing = timing;
      MediationType mediationType = MediationType.PUBLIC_IP;
      this.testName = "PUBLIC_IP";
   }

   @Override
   public String getDescription() {
      return this.testName;
   }

   @Override
   public void start(long timestamp, String session, String extra, boolean immediate) {
      super.start(timestamp, session, extra, immediate);
      this.startTime = this.timing.now();
      if (this.networkConfig.getConfig().ipCollectionEnabled) {
         String cachedIp = this.ipHelper.getKey();
         this.publicIp = cachedIp;
         this.localIps = this.ipHelper.getToken();
         // A null or empty cached IP is not written back; otherwise putLong() stores startTime
         // under the IP string itself as the key.
         if (cachedIp != null && cachedIp.length() > 0) {
            this.ipHelper.putLong(cachedIp, this.startTime);
         }
      } else {
         this.ipHelper.clear();
      }

      // There is no network call and no error path, so every run ends in FINISHED.
      this.timestamp = timestamp;
      this.name = session;
      this.state = TaskState.FINISHED;
      String ip = this.publicIp;
      String localAddresses = this.localIps;
      long id = this.getId();
      long finishedAt = this.timestamp;
      String taskExtra = this.tag;
      long started = this.startTime;
      MediationType mediationType = MediationType.PUBLIC_IP;
      // The result type string is fixed to PUBLIC_IP, the same value as testName.
      PublicIpResult result = new PublicIpResult(id, finishedAt, session, "PUBLIC_IP", taskExtra, started, ip, localAddresses);
      String message = "onFinish with publicIpResult: " + result;
      TaskListener taskListener = this.listener;
      if (taskListener != null) {
         taskListener.onSuccess(this.testName, result);
      }
   }
}
