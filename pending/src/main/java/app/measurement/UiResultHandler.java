package app.measurement;

import android.net.wifi.WifiInfo;
import android.os.RemoteException;

import app.cell.scan.CellResult;
import app.cell.scan.ConnectionResult;
import app.cell.scan.DownloadTask;
import app.cell.scan.IpSample;
import app.cell.scan.IpSampler;
import app.cell.scan.LocationPoint;
import app.cell.scan.LocationSample;
import app.cell.scan.WifiResult;
import d.c.a.n.speedtest.StateListener;
import d.c.a.n.speedtest.TestState;
import app.speedtest.RemoteSpeedTestBinding;
import app.speedtest.ipc.SpeedTestResult;
import app.speedtest.ipc.SpeedTestServiceBinding;

import app.util2.AppContext;

import net.melnovio.result.SpeedMeasurementResult;
import net.melnovio.result.SpeedMeasurementResult.LatencyTestResult;
import net.melnovio.result.SpeedMeasurementResult.MonitorType;
import sdk.measurement.wifi.WifiInfoSource;
import app.cache.store.StatsUtil;

import java.util.Locale;

/**
 * Turns each speed test state change into a SpeedTestResult and sends it to the remote callback.
 * It adds location, public IP and the network data from the PingTask's latest result, and does
 * nothing without a service binding.
 */
public class UiResultHandler implements StateListener {
    public DownloadTask downloadTask;
    public SpeedTestServiceBinding serviceBinding;
    public IpSampler sampler;
    public PingTask pingTask;

    public UiResultHandler(SpeedTestServiceBinding serviceBinding) {
        this.serviceBinding = serviceBinding;
    }

    @Override
    public void onStateChanged(SpeedMeasurementResult speedMeasurementResult, TestState testState) {
        Float valueOf;
        SpeedTestServiceBinding speedTestServiceBinding = serviceBinding;
        if (speedTestServiceBinding != null) {
            // downloadTask, sampler and pingTask must be assigned before the first state change.
            LocationSample locationSampleSched = (LocationSample) downloadTask.retrieveResult();
            IpSampler sampler = this.sampler;
            sampler.refresh();
            IpSample ipSample = sampler.sample;
            SpeedTestResult speedTestResult = new SpeedTestResult();
            speedTestResult.serverId = speedMeasurementResult.serverId;
            speedTestResult.elapsedTime = speedMeasurementResult.getElapsedTime();
            // Speed is only reported after more than 60 elapsed seconds. For example, 45 seconds
            // gives -1.
            speedTestResult.speed = speedMeasurementResult.elapsedSeconds > 60 ? speedMeasurementResult.getSpeed() : -1;
            speedTestResult.downloadSpeed = speedMeasurementResult.downloadSpeed;
            speedTestResult.uploadSpeed = speedMeasurementResult.uploadSpeed;
            speedTestResult.downloadLatency = speedMeasurementResult.downloadLatency;
            speedTestResult.uploadLatency = speedMeasurementResult.uploadLatency;
            // The traffic speed and bytes both come from the same counter source, OS or app,
            // chosen by monitorType.
            speedTestResult.trafficSpeed = speedMeasurementResult.monitorType == MonitorType.OS_TRAFFIC ? speedMeasurementResult.getOsTrafficSpeed() : speedMeasurementResult.getAppTrafficSpeed();
            speedTestResult.trafficBytes = speedMeasurementResult.monitorType == MonitorType.OS_TRAFFIC ? speedMeasurementResult.osTrafficBytes : speedMeasurementResult.appTrafficBytes;
            speedTestResult.progress = speedMeasurementResult.getProgress();
            speedTestResult.downloadTime = speedMeasurementResult.downloadTime;
            speedTestResult.uploadTime = speedMeasurementResult.uploadTime;
            speedTestResult.downloadBytes = speedMeasurementResult.downloadBytes;
            speedTestResult.uploadBytes = speedMeasurementResult.uploadBytes;
            speedTestResult.serverHost = speedMeasurementResult.serverHost;
            Float[] fArr = new Float[speedMeasurementResult.latencyTests.size()];
            int i = -1;
            // Lowest positive median latency over all latency tests, or -1 if there is none.
            if (speedMeasurementResult.latencyTests == null || speedMeasurementResult.latencyTests.size() == 0) {
                valueOf = null;
            } else {
                for (int i2 = 0; i2 < speedMeasurementResult.latencyTests.size(); i2++) {
                    fArr[i2] = SpeedMeasurementResult.percentileMean(speedMeasurementResult.latencyTests.get(i2).latencies, 50);
                }
                // Non-positive and null medians are ignored. For example, medians {null, 0, 35.2,
                // 41} give 35.2, which rounds to latency 35.
                float f = Float.MAX_VALUE;
                for (int i3 = 0; i3 < fArr.length; i3++) {
                    Float f2 = fArr[i3];
                    if (f2 != null && f2.floatValue() < f && f2.floatValue() > 0.0f) {
                        f = f2.floatValue();
                    }
                }
                if (f == Float.MAX_VALUE) {
                    f = -1.0f;
                }
                valueOf = Float.valueOf(f);
            }
            if (valueOf != null) {
                i = Math.round(valueOf.floatValue());
            }
            speedTestResult.latency = i;
            // Highest of the download, upload and overall peak speeds.
            speedTestResult.maxPeakSpeed = Math.max(Math.max(speedMeasurementResult.peakDownloadSpeed, speedMeasurementResult.peakUploadSpeed), speedMeasurementResult.peakSpeed);
            speedTestResult.testStage = speedMeasurementResult.testStage;
            long j = 0;
            float f3 = 0.0f;
            // Success rate averaged over all latency samples.
            for (LatencyTestResult latencyTestResult : speedMeasurementResult.latencyTests) {
                long sampleTotal = j + ((long) latencyTestResult.latencies.size());
                f3 += latencyTestResult.latencies.size() * SpeedMeasurementResult.successRate(latencyTestResult.latencies);
                j = sampleTotal;
            }
            // Weighted by sample count. For example, 10 samples at 0.9 and 30 at 0.5 give (9 + 15)
            // / 40 = 0.6, and no samples give 0.
            speedTestResult.successRate = j > 0 ? f3 / ((float) j) : 0.0f;
            // Network fields are filled only after the PingTask has published a result.
            CompositeResult compositeResult = pingTask.result;
            if (compositeResult != null) {
                CellResult cellResult = (CellResult) compositeResult.results.get(CellResult.class);
                WifiResult wifiResult = (WifiResult) pingTask.result.results.get(WifiResult.class);
                ConnectionResult connectionResult = (ConnectionResult) pingTask.result.results.get(ConnectionResult.class);
                speedTestResult.measurementName = pingTask.result.name;
                if (cellResult != null) {
                    speedTestResult.operatorName = cellResult.operatorName;
                    speedTestResult.networkType = AppContext.networkTypeName(cellResult.networkType);
                    speedTestResult.operatorCode = cellResult.operatorCode;
                }
                speedTestResult.connectionType = connectionResult.connectionType;
                if (wifiResult != null) {
                    WifiInfoSource wifi = wifiResult.wifi;
                    WifiInfo connectionInfo = wifi.getWifiInfo();
                    Integer valueOf2 = connectionInfo != null ? connectionInfo.getIpAddress() : null;
                    // Android packs the IPv4 address with the first octet in the lowest byte. For
                    // example, 0x0100A8C0 becomes 192.168.0.1.
                    speedTestResult.wifiIp = String.format(Locale.US, "%d.%d.%d.%d", valueOf2 & 255, valueOf2 >> 8 & 255, valueOf2 >> 16 & 255, valueOf2 >> 24 & 255);
                    connectionInfo = wifi.getWifiInfo();
                    // Android reports a UTF-8 SSID wrapped in double quotes.
                    speedTestResult.wifiSsid = StatsUtil.unquote(connectionInfo != null ? connectionInfo.getSSID() : null);
                }
            }
            if (locationSampleSched != null) {
                LocationPoint location = locationSampleSched.getLocation();
                speedTestResult.latitude = location.latitude;
                speedTestResult.longitude = location.longitude;
            }
            if (ipSample != null) {
                speedTestResult.publicIp = ipSample.ip;
            }
            String s = "onUiUpdateAvailable() called with: result = [" + speedTestResult + "], state = [" + testState + "]";
            RemoteSpeedTestBinding binding = (RemoteSpeedTestBinding) this.serviceBinding;
            try {
                // If the remote side is gone, this update is dropped.
                binding.callback.onUiUpdate(speedTestResult, testState);
            } catch (RemoteException e) {
            }
        }
    }
}
