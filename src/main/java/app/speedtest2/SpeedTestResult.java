/*
 * Holds one speed-test result's measurements, network details, location and timing as public
 * fields. One constructor copies an IPC result, stamps it with the current time and picks a
 * display name from the connection type. The no-arg constructor leaves every field at its default.
 * toString prints most of the fields under m-prefixed labels.
 */
package app.speedtest2;

import app.preferences.AppPreferences;

import meteor.test.and.grade.internet.connection.speed.R;

public class SpeedTestResult {
   public long downloadSpeedTrimmed;
   public long downloadTestDuration;
   public String appsPerformanceAsJsonString;
   public double latitude;
   public double longitude;
   public long minMedianLatency;
   public String name;
   public String networkNameSim;
   public String networkOperator;
   public int networkConnectionTypeInt;
   public long timeMillis;

   public long id;
   public String internalIp;
   public String publicIp;

   public String ssid;
   public long uploadSpeedTrimmed;
   public long uploadTestDuration;

   public SpeedTestResult() {
   }

   @Override
   public String toString() {
      // Labels carry an m prefix, and networkOperator is not among the printed fields.
      StringBuilder builder = new StringBuilder();
      builder.append("SpeedTestResult{");
      builder.append("mId=").append(this.id);
      builder.append(", mName='").append(this.name).append('\'');
      builder.append(", mTimeMillis=").append(this.timeMillis);
      builder.append(", mLatitude=").append(this.latitude);
      builder.append(", mLongitude=").append(this.longitude);
      builder.append(", mNetworkConnectionTypeInt=").append(this.networkConnectionTypeInt);
      builder.append(", mNetworkNameSim='").append(this.networkNameSim).append('\'');
      builder.append(", mMinMedianLatency=").append(this.minMedianLatency);
      builder.append(", mDownloadSpeedTrimmed=").append(this.downloadSpeedTrimmed);
      builder.append(", mUploadSpeedTrimmed=").append(this.uploadSpeedTrimmed);
      builder.append(", mPublicIp='").append(this.publicIp).append('\'');
      builder.append(", mInternalIp='").append(this.internalIp).append('\'');
      builder.append(", mSsid='").append(this.ssid).append('\'');
      builder.append(", mAppsPerformanceAsJsonString='").append(this.appsPerformanceAsJsonString).append('\'');
      builder.append(", mUploadTestDuration='").append(this.uploadTestDuration).append('\'');
      builder.append(", mDownloadTestDuration='").append(this.downloadTestDuration).append('\'');
      builder.append('}');
      return builder.toString();
   }

   public SpeedTestResult(app.speedtest.ipc.SpeedTestResult object) {
      // The timestamp is the moment this copy is made; it is not taken from the IPC result.
      this.timeMillis = System.currentTimeMillis();
      this.latitude = object.latitude;
      this.longitude = object.longitude;
      this.networkConnectionTypeInt = object.networkConnectionTypeInt;
      // The IPC networkName is stored as networkOperator, next to the separate SIM network name.
      this.networkOperator = object.networkName;
      this.networkNameSim = object.networkNameSim;
      this.publicIp = object.publicIp;
      this.ssid = object.ssid;
      this.internalIp = object.internalIp;
      this.minMedianLatency = object.minMedianLatency;
      // Latency and the speeds are copied unchanged from the IPC min-median and trimmed values.
      this.downloadSpeedTrimmed = object.trimmedDownloadSpeed;
      this.uploadSpeedTrimmed = object.trimmedUploadSpeed;
      this.uploadTestDuration = object.uploadTestDuration;
      this.downloadTestDuration = object.downloadTestDuration;
      // name has not been assigned yet in this constructor, so this fallback always runs.
      if(this.name == null || this.name.isEmpty()) {
         // Connection type 0 gets the localized mobile label; any other type uses the SSID, or an
         // empty string when there is none.
         if(this.networkConnectionTypeInt == 0) {
            // The application context, as Application.onCreate hands it to AppPreferences.
            this.name = AppPreferences.context.getString(R.string.mobile_label);
         } else {
            this.name = this.ssid == null ? "" : this.ssid;
         }

      }
   }
}
