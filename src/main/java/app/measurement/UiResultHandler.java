/*
 * Turns each speed-test state change into a SpeedTestResult for the bound UI. It copies speeds,
 * sizes, hosts and durations from the measurement, then derives the minimum median latency and a
 * weighted HTTP success ratio. It adds context from other tasks' latest outputs: cell and Wi-Fi
 * details from the primary CompositeResult of pingTask, location from downloadTask and the public
 * IP from sampler. The result goes to the callback of the service binding. downloadTask, sampler
 * and pingTask are set from outside and must be non-null whenever a binding is present, because
 * they are read without checks.
 */
package app.measurement;

import android.net.wifi.WifiInfo;
import android.os.RemoteException;

import app.cell.scan.DownloadTask;
import app.cell.scan.LocationSample;
import app.cell.scan.PublicIpData;
import app.cell.scan.TelephonyRecord;
import app.cell.scan.TimeFixedLocation;
import app.cell.scan.UdpTask;
import app.cell.scan.WifiConnectionResult;
import app.cell.scan.WifiResult;
import d.c.a.n.speedtest.StateListener;
import d.c.a.n.speedtest.TestState;
import app.speedtest.ipc.SpeedTestCallbackHolder;
import app.speedtest.ipc.SpeedTestResult;
import app.speedtest.ipc.SpeedTestServiceBinding;

import app.util2.AppContext;

import net.melnovio.result.SpeedMeasurementResult;
import net.melnovio.result.SpeedMeasurementResult.LatencyTestResult;
import net.melnovio.result.SpeedMeasurementResult.MonitorType;
import app.core.common.collect.base.data.wifi.WifiInfoReader;
import app.net.detect.StringUtils;

import java.util.Locale;

public class UiResultHandler implements StateListener {
    public DownloadTask downloadTask;
    public SpeedTestServiceBinding serviceBinding;
    public UdpTask sampler;
    public PingTask pingTask;

    public UiResultHandler(SpeedTestServiceBinding serviceBinding) {
        this.serviceBinding = serviceBinding;
    }

    @Override
    public void onStateChanged(SpeedMeasurementResult speedMeasurementResult, TestState testState) {
        Float valueOf;
        SpeedTestServiceBinding speedTestServiceBinding = serviceBinding;
        // Without a binding nothing is built or sent.
        if (speedTestServiceBinding != null) {
            // The DownloadTask's latest result is read here as a LocationSample.
            LocationSample locationSampleSched = (LocationSample) downloadTask.retrieveResult();
            PublicIpData ipSample = this.sampler.result;
            SpeedTestResult speedTestResult = new SpeedTestResult();
            speedTestResult.downloadSpeed = speedMeasurementResult.getDownloadSpeed();
            speedTestResult.uploadSpeed = speedMeasurementResult.getPreferredSpeed();
            speedTestResult.trimmedDownloadSpeed = speedMeasurementResult.getDownloadTrimmedSpeed();
            // The upload speed and bytes both come from the same counter source, OS traffic or
            // buffer, chosen by the monitor type.
            speedTestResult.trimmedUploadSpeed = speedMeasurementResult.uploadMonitorType == MonitorType.OS_TRAFFIC ? speedMeasurementResult.getUploadTransferSpeed() : speedMeasurementResult.getUploadBufferSpeed();
            // uploadFileSize follows the same monitor-type choice as trimmedUploadSpeed, so the
            // size and the speed stay consistent.
            speedTestResult.uploadFileSize = speedMeasurementResult.uploadMonitorType == MonitorType.OS_TRAFFIC ? speedMeasurementResult.uploadTransferFileSize : speedMeasurementResult.uploadBufferFileSize;
            speedTestResult.downloadFileSize = speedMeasurementResult.downloadFileSize;
            // The worst of the three unreliability values wins. For example, latency 0, download 2
            // and upload 1 give 2.
            speedTestResult.overallUnreliability = Math.max(speedMeasurementResult.unreliableLatency, Math.max(speedMeasurementResult.unreliableDownload, speedMeasurementResult.unreliableUpload));
            speedTestResult.networkConnectionType = speedMeasurementResult.networkConnectionType;
            speedTestResult.networkConnectionTypeInt = speedMeasurementResult.networkConnectionType;
            speedTestResult.hasReadDownloadSpeed = speedMeasurementResult.hasReadLatestDownloadSpeed;
            speedTestResult.hasReadUploadSpeed = speedMeasurementResult.hasReadLatestUploadSpeed;
            speedTestResult.hasReadLatestLatency = speedMeasurementResult.hasReadLatestLatency;
            speedTestResult.downloadThreadCount = speedMeasurementResult.downloadThreadsCount;
            speedTestResult.uploadThreadCount = speedMeasurementResult.uploadThreadsCount;
            speedTestResult.downloadHost = speedMeasurementResult.downloadHost;
            speedTestResult.uploadHost = speedMeasurementResult.uploadHost;
            speedTestResult.downloadTestDuration = speedMeasurementResult.downloadTestDuration;
            speedTestResult.uploadTestDuration = speedMeasurementResult.uploadTestDuration;
            Float[] fArr = new Float[speedMeasurementResult.latencyTestResults.size()];
            int i = -1;
            // Lowest positive median latency over all latency tests, or -1 if there is none.
            if (speedMeasurementResult.latencyTestResults == null || speedMeasurementResult.latencyTestResults.size() == 0) {
                valueOf = null;
            } else {
                for (int i2 = 0; i2 < speedMeasurementResult.latencyTestResults.size(); i2++) {
                    // Each entry is the 50th-percentile mean of one latency test's samples, which
                    // may be null.
                    fArr[i2] = SpeedMeasurementResult.percentileMean(speedMeasurementResult.latencyTestResults.get(i2).results, 50);
                }
                float f = Float.MAX_VALUE;
                for (int i3 = 0; i3 < fArr.length; i3++) {
                    Float f2 = fArr[i3];
                    // Null, zero and negative medians are skipped. Medians of null, 35.6, 0 and
                    // 20.4 leave 20.4.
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
                // Rounding gives the stored integer, so 20.4 becomes 20. The -1 case stays -1, and
                // an empty list keeps the initial -1.
                i = Math.round(valueOf.floatValue());
            }
            speedTestResult.minMedianLatency = i;
            long j = 0;
            float f3 = 0.0f;
            // Success rate averaged over all latency samples.
            for (LatencyTestResult latencyTestResult : speedMeasurementResult.latencyTestResults) {
                // Each test is weighted by its sample count. Ten samples at 0.9 and thirty at 0.5
                // give (9 + 15) / 40 = 0.6.
                long sampleTotal = j + ((long) latencyTestResult.results.size());
                f3 += latencyTestResult.results.size() * SpeedMeasurementResult.successRate(latencyTestResult.results);
                j = sampleTotal;
            }
            // With no samples the ratio is 0 rather than a division by zero.
            speedTestResult.httpSuccessRatio = j > 0 ? f3 / ((float) j) : 0.0f;
            // This is the first phone's result as last published by PingTask. Before any
            // publication it is null, and the network, Wi-Fi and instruction fields stay unset.
            CompositeResult compositeResult = pingTask.result;
            if (compositeResult != null) {
                // The lookups use result classes because buildResult keys each sub-result by its
                // runtime class.
                TelephonyRecord cellResult = (TelephonyRecord) compositeResult.results.get(TelephonyRecord.class);
                WifiResult wifiResult = (WifiResult) pingTask.result.results.get(WifiResult.class);
                WifiConnectionResult connectionResult = (WifiConnectionResult) pingTask.result.results.get(WifiConnectionResult.class);
                speedTestResult.instructionName = pingTask.result.name;
                if (cellResult != null) {
                    speedTestResult.networkName = cellResult.networkName;
                    speedTestResult.networkType = AppContext.networkTypeName(cellResult.networkTypeInt);
                    speedTestResult.networkNameSim = cellResult.networkNameSim;
                }
                if (wifiResult != null) {
                    WifiInfoReader wifi = wifiResult.wifiInfoReader;
                    WifiInfo connectionInfo = wifi.getWifiInfo();
                    Integer ipAddress = connectionInfo != null ? connectionInfo.getIpAddress() : null;
                    if (ipAddress != null) {
                        // WifiInfo.getIpAddress packs IPv4 with the first octet in the lowest
                        // byte, so 0x0101A8C0 prints as 192.168.1.1. Locale.US keeps the digits
                        // ASCII.
                        speedTestResult.internalIp = String.format(Locale.US, "%d.%d.%d.%d", ipAddress & 255, ipAddress >> 8 & 255, ipAddress >> 16 & 255, ipAddress >> 24 & 255);
                    }
                    connectionInfo = wifi.getWifiInfo();
                    // getSSID can return the name wrapped in double quotes. The value passes
                    // through StringUtils.unquote, which receives null when there is no connection
                    // info.
                    speedTestResult.ssid = StringUtils.unquote(connectionInfo != null ? connectionInfo.getSSID() : null);
                }
            }
            // Without a fix the sample holds no location (SpeedTest checks the same before storing).
            if (locationSampleSched != null && locationSampleSched.getLocation() != null) {
                TimeFixedLocation location = locationSampleSched.getLocation();
                speedTestResult.latitude = location.mLatitude;
                speedTestResult.longitude = location.mLongitude;
            }
            if (ipSample != null) {
                // Left unset when the sampler has no result yet.
                speedTestResult.publicIp = ipSample.publicIp;
            }
            String s = "onUiUpdateAvailable() called with: result = [" + speedTestResult + "], state = [" + testState + "]";
            // The cast requires the binding given to the constructor to be a
            // SpeedTestCallbackHolder. This line is outside the try, so any other type throws.
            SpeedTestCallbackHolder binding = (SpeedTestCallbackHolder) this.serviceBinding;
            try {
                // Any exception from delivery is ignored, so a failed send drops this one update
                // and the handler returns normally.
                binding.callback.onResult(speedTestResult, testState);
            } catch (Exception e) {
            }
        }
    }
}
