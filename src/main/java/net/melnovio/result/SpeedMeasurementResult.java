/*
 * Collects the raw samples of one speed test (per-endpoint HTTP latencies, download chunks, and
 * upload chunks from two monitors) and turns them into speeds and a flat ContentValues record.
 * Test code calls the synchronized add*FileSize and add*Elapsed methods, which append to parallel
 * CopyOnWriteArrayLists and update the latest running totals. Readers can therefore iterate a list
 * while writers keep appending. The speed getters pass each pair of lists through computeSpeeds,
 * which turns running totals into per-step speeds, and then through percentileMean, which trims
 * the extremes. toContentValues walks every SpeedResultKey in declaration order and maps each key
 * to one of these fields or derived values.
 */
package net.melnovio.result;

import android.content.ContentValues;

import app.speed.sdk.engine.core.config.Endpoint;
import app.util2.AppContext;
import app.measurement.MeasurementResult;
import app.measurement.FetchStatus;
import app.cache.store.MetricField;
import app.net.detect.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

/**
 * This class represents Speed Test results
 */
public class SpeedMeasurementResult implements MeasurementResult {

    /**
     * The list of http latency test results
     */
    public final List<Float> httpLatencies = new CopyOnWriteArrayList<>();

    /**
     * Download test result
     */
    public final List<Long> downloadFileSizes = new CopyOnWriteArrayList<>();

    /**
     * Parallel to downloadFileSizes by index; computeSpeeds pairs entries by position and uses
     * only the shorter length if the two lists differ in size.
     */
    public final List<Long> downloadTimes = new CopyOnWriteArrayList<>();

    /**
     * Upload test result measured from the OS traffic
     */
    public final List<Long> uploadTransferFileSizes = new CopyOnWriteArrayList<>();

    /**
     * Parallel to uploadTransferFileSizes by index, filled by addUploadTransferElapsed.
     */
    public final List<Long> uploadTransferTimes = new CopyOnWriteArrayList<>();

    /**
     * Upload test result recorded when data were sent to buffer
     */
    public final List<Long> uploadBufferFileSizes = new CopyOnWriteArrayList<>();

    /**
     * Parallel to uploadBufferFileSizes by index, filled by addUploadBufferElapsed.
     */
    public final List<Long> uploadBufferTimes = new CopyOnWriteArrayList<>();

    /**
     * Latest value passed to addDownloadFileSize; with downloadElapsedTime it gives the whole-run
     * speed in getDownloadSpeed and is written as SP_DL_SIZE.
     */
    public long downloadFileSize;

    /**
     * Latest transfer size; used for SP_UL_SPEED, SP_UL_SIZE and the small-sample branch of
     * getPreferredSpeed.
     */
    public long uploadTransferFileSize;

    /**
     * Latest buffer size; used for SP_UL_SPEED_BUFF and the buffer branch of getPreferredSpeed.
     */
    public long uploadBufferFileSize;

    /**
     * Starts as an empty string, so toContentValues writes "" rather than null when no address was
     * set.
     */
    public String downloadIp = "";

    public String uploadIp = "";

    public String downloadHost = "";

    public String uploadHost = "";

    /**
     * Written unchanged as SP_DL_THREADS; SP_UL_THREADS does the same with uploadThreadsCount.
     */
    public int downloadThreadsCount = 0;

    public int uploadThreadsCount = 0;

    /**
     * Highest retry count recorded for each test type.
     */
    public int unreliableDownload = 0;

    /**
     * Like the other unreliable counters, this only grows: recordUnreliable keeps the larger of
     * its current value and the new retry count.
     */
    public int unreliableUpload = 0;

    public int unreliableLatency = 0;

    /**
     * The source of the upload result, see {@link MonitorType}.
     */
    public MonitorType uploadMonitorType = MonitorType.OS_TRAFFIC;

    /**
     * Both network fields are set from the same constructor argument; toContentValues writes
     * neither of them.
     */
    public int networkConnectionType;

    public int networkType;

    /**
     * Latest value from addDownloadElapsed; zero means no sample yet, and getDownloadSpeed then
     * returns -1.
     */
    public long downloadElapsedTime = 0;

    /**
     * getPreferredSpeed reports an OS traffic speed only when this is above 50.
     */
    public long uploadTransferElapsedTime = 0;

    /**
     * getPreferredSpeed reports a buffer speed only when this is above 50.
     */
    public long uploadBufferElapsedTime = 0;

    /**
     * Entry i feeds the SP_HTTP_LAT_i_* keys; only indices 0 to 4 have keys, so any entries past
     * index 4 are never written.
     */
    public List<LatencyTestResult> latencyTestResults;

    /**
     * Stays -1 unless a caller sets it; written as SP_DL_TTS, and uploadTimeResponse likewise as
     * SP_UL_TTS.
     */
    public long downloadTimeResponse = -1;

    public long uploadTimeResponse = -1;

    /**
     * Written as SP_UL_CDN; downloadCdnName below is written as SP_CDN.
     */
    public String uploadCdnName = "unknown";

    public String downloadCdnName = "unknown";

    /**
     * No method here changes this flag; it only appears in toString.
     */
    public boolean hasReadLatestLatency = false;

    /**
     * Both upload elapsed adders set this back to false on each new sample; nothing here sets it
     * to true.
     */
    public boolean hasReadLatestUploadSpeed = false;

    /**
     * addDownloadElapsed sets this back to false on each new sample; nothing here sets it to true.
     */
    public boolean hasReadLatestDownloadSpeed = false;

    /**
     * The three event strings are written as-is to the *_EVENTS keys and stay null unless set.
     */
    public String downloadEvents;

    public String uploadEvents;

    public String latencyEvents;
    /**
     * Neither duration field is read by any calculation; both appear only in toString.
     */
    public long uploadTestDuration;
    public long downloadTestDuration;

    public SpeedMeasurementResult(int networkType)
    {
        this.networkConnectionType = networkType;
        this.networkType = networkType;
        // Starts empty; callers add LatencyTestResult entries, and the list's index decides which
        // SP_HTTP_LAT_i group each entry fills.
        this.latencyTestResults = new ArrayList<>();
    }

    /**
     * Get the status of current result
     *
     * @return status of current result
     */
    @Override
    public FetchStatus getFetchStatus()
    {
        // Returns EMPTY no matter how much data has been recorded.
        return FetchStatus.EMPTY;
    }

    /**
     * Sets the latest-size scalar and appends to the list under one lock; the matching time comes
     * from addDownloadElapsed, and both lists must grow in step for computeSpeeds to pair them.
     */
    public synchronized void addDownloadFileSize(long fileSize)
    {
        this.downloadFileSize = fileSize;
        this.downloadFileSizes.add(fileSize);
    }

    public synchronized void addDownloadElapsed(long time)
    {
        // Marks that a fresh download sample exists since the last read.
        hasReadLatestDownloadSpeed = false;
        this.downloadElapsedTime = time;
        this.downloadTimes.add(time);
    }

    /**
     * Size half of a buffer sample; pair it with addUploadBufferElapsed so the two lists stay
     * aligned.
     */
    public synchronized void addUploadBufferFileSize(long fileSize)
    {
        this.uploadBufferFileSize = fileSize;
        uploadBufferFileSizes.add(fileSize);
    }

    public synchronized void addUploadBufferElapsed(long time)
    {
        this.uploadBufferElapsedTime = time;
        uploadBufferTimes.add(time);
        // Both upload monitors share this one flag, so a sample from either source marks the
        // upload speed as unread.
        hasReadLatestUploadSpeed = false;
    }

    /**
     * Size half of an OS traffic sample; pair it with addUploadTransferElapsed.
     */
    public synchronized void addUploadTransferFileSize(long fileSize)
    {
        this.uploadTransferFileSize = fileSize;
        uploadTransferFileSizes.add(fileSize);
    }

    public synchronized void addUploadTransferElapsed(long time)
    {
        this.uploadTransferElapsedTime = time;
        uploadTransferTimes.add(time);
        hasReadLatestUploadSpeed = false;
    }

    public long getDownloadSpeed()
    {
        // Whole-run speed from the latest totals, computed in float to avoid integer division;
        // e.g. size 1,000,000 and elapsed 800 give 8,000,000 / 800 = 10000. Returns -1 when no
        // elapsed time is recorded.
        return (downloadElapsedTime != 0) ? Math.round((downloadFileSize * 8) / (float) downloadElapsedTime) : -1;
    }

    /**
     * Get the trimmed download speed: the mean of the per-chunk speeds after dropping the lowest and
     * highest 10 percent, multiplied by 8.
     *
     * @return trimmed download speed
     */
    public long getDownloadTrimmedSpeed()
    {
        // Per-step speeds; empty if the lists hold nulls or no samples.
        List<Float> speedList = computeSpeeds(downloadFileSizes, downloadTimes);

        // percentileMean returns 0 for an empty list, so with no samples this returns 0, not -1.
        return Math.round(percentileMean(speedList, 10) * 8);
    }

    public long getUploadBufferSpeed()
    {
        // Same trimmed calculation as the download one, using the buffer lists; it returns 0 when
        // there are no samples.
        List<Float> speedList = computeSpeeds(uploadBufferFileSizes, uploadBufferTimes);

        return Math.round(percentileMean(speedList, 10) * 8);
    }

    public long getUploadTransferSpeed()
    {
        // Same trimmed calculation using the OS traffic lists; it returns 0 when there are no
        // samples.
        List<Float> speedList = computeSpeeds(uploadTransferFileSizes, uploadTransferTimes);

        return Math.round(percentileMean(speedList, 10) * 8);
    }

    /**
     * Get the upload speed for the current monitor type.
     *
     * @return upload speed, or -1 if there is not enough data.
     */
    public long getPreferredSpeed()
    {
        // Remains -1 when elapsed time is 50 or less, or when there are 3 or fewer samples.
        long speed = -1;

        // The branch is chosen by uploadMonitorType; with 10 or more samples the trimmed mean is
        // used, with 4 to 9 the whole-run ratio is used.
        if (uploadMonitorType == MonitorType.OS_TRAFFIC) {//by default
            if (uploadTransferElapsedTime > 50) {
                if (uploadTransferFileSizes.size() >= 10) {
                    speed = getUploadTransferSpeed();
                }
                else if (uploadTransferFileSizes.size() > 3) {
                    // Integer division truncates here; e.g. size 500,001 and elapsed 400 give
                    // 4,000,008 / 400 = 10000.
                    speed = uploadTransferFileSize * 8 / uploadTransferElapsedTime;
                }
            }
        }
        else {
            if (uploadBufferElapsedTime > 50) {
                if (uploadBufferFileSizes.size() >= 10) {
                    speed = getUploadBufferSpeed();
                }
                else if (uploadBufferFileSizes.size() > 3) {
                    speed = uploadBufferFileSize * 8 / uploadBufferElapsedTime;
                }
            }
            else {
                speed = -1;
            }
        }
        return speed;
    }

    /**
     * Keeps the highest retry count per test type. Every TestType constant has a case, so no input
     * is ignored.
     */
    public void recordUnreliable(int currRetry, TestType testType)
    {
        switch (testType) {
            case LATENCY:
                unreliableLatency = Math.max(unreliableLatency, currRetry);
                break;
            case DOWNLOAD:
                unreliableDownload = Math.max(unreliableDownload, currRetry);
                break;
            case UPLOAD:
                unreliableUpload = Math.max(unreliableUpload, currRetry);
                break;
        }
    }

    /**
     * Fills the caller's ContentValues with one entry for every SpeedResultKey and returns the
     * same object.
     */
    @Override
    public ContentValues toContentValues(ContentValues inValues)
    {
        LatencyTestResult ltr;
        // values() follows declaration order, so all latency groups are written before the
        // download and upload keys.
        for (SpeedMeasurementResult.SpeedResultKey key : SpeedMeasurementResult.SpeedResultKey.values()) {
            Object value = null;
            String name = key.getName();
            // Only latency keys carry an endpoint index, and they share one block that picks the
            // matching LatencyTestResult.
            if (key.toString().startsWith("SP_HTTP_LAT_")) {
                Integer state = null;
                // Finds a single digit between underscores; e.g. "SP_HTTP_LAT_3_MEAN" matches
                // "_3_", which gives index 3. The pattern is compiled again for each key on each
                // call.
                Matcher m = Pattern.compile("_[0-9]_").matcher(key.toString());
                if (m.find()) {
                    String tmp = m.group(0).replace("_", "");
                    state = Integer.parseInt(tmp);
                }
                // An index with no matching entry gives null, so that key is written with a null
                // value.
                ltr = (state != null && state < latencyTestResults.size()) ? latencyTestResults.get(state) : null;
                if (ltr != null) {
                    switch (key) {
                        case SP_HTTP_LAT_0_NAME:
                        case SP_HTTP_LAT_1_NAME:
                        case SP_HTTP_LAT_2_NAME:
                        case SP_HTTP_LAT_3_NAME:
                        case SP_HTTP_LAT_4_NAME:
                            value = ltr.endpoint.name;
                            break;

                        case SP_HTTP_LAT_0_URL:
                        case SP_HTTP_LAT_1_URL:
                        case SP_HTTP_LAT_2_URL:
                        case SP_HTTP_LAT_3_URL:
                        case SP_HTTP_LAT_4_URL:
                            value = ltr.endpoint.url;
                            break;

                        case SP_HTTP_LAT_0_MEAN:
                        case SP_HTTP_LAT_1_MEAN:
                        case SP_HTTP_LAT_2_MEAN:
                        case SP_HTTP_LAT_3_MEAN:
                        case SP_HTTP_LAT_4_MEAN:
                            value = ltr.getAverageLatency();
                            break;

                        case SP_HTTP_LAT_0_MEDIAN:
                        case SP_HTTP_LAT_1_MEDIAN:
                        case SP_HTTP_LAT_2_MEDIAN:
                        case SP_HTTP_LAT_3_MEDIAN:
                        case SP_HTTP_LAT_4_MEDIAN:
                            // Median of all samples, failures included, because percentileMean
                            // with 50 takes the middle of the sorted list; -1 when there are no
                            // samples.
                            value = StringUtils.round(
                                    (ltr.results == null || ltr.results.size() == 0) ? -1 : percentileMean(ltr.results, 50));
                            break;

                        case SP_HTTP_LAT_0_SUCC:
                        case SP_HTTP_LAT_1_SUCC:
                        case SP_HTTP_LAT_2_SUCC:
                        case SP_HTTP_LAT_3_SUCC:
                        case SP_HTTP_LAT_4_SUCC:
                             // Fraction of samples above zero, or -1 for a null or empty list.
                             value = successRate(ltr.results);
                            ;
                            break;

                        case SP_HTTP_LAT_0_MAX:
                        case SP_HTTP_LAT_1_MAX:
                        case SP_HTTP_LAT_2_MAX:
                        case SP_HTTP_LAT_3_MAX:
                        case SP_HTTP_LAT_4_MAX:
                             // Largest sample rounded to an int, or -1 when there are none.
                             value = Math.round(
                                    (ltr.results == null || ltr.results.size() == 0) ? -1 : Collections.max(ltr.results));
                            ;

                            break;

                        case SP_HTTP_LAT_0_MIN:
                        case SP_HTTP_LAT_1_MIN:
                        case SP_HTTP_LAT_2_MIN:
                        case SP_HTTP_LAT_3_MIN:
                        case SP_HTTP_LAT_4_MIN:
                            // Scans for the smallest non-negative sample, so values below zero are
                            // skipped; a null or empty list gives -1.
                            float min = Float.MAX_VALUE;
                            if (ltr.results != null && ltr.results.size() != 0) {
                                for (Float f : ltr.results) {
                                    if (0 <= f && f < min) {
                                        min = f;
                                    }
                                }
                            }
                            else {
                                min = -1;
                            }
                             value = Math.round(min);
                            ;

                            break;

                        case SP_HTTP_LAT_0_FULL:
                        case SP_HTTP_LAT_1_FULL:
                        case SP_HTTP_LAT_2_FULL:
                        case SP_HTTP_LAT_3_FULL:
                        case SP_HTTP_LAT_4_FULL:
                             // Writes every sample as a bracketed list with the spaces removed
                             // from StringUtils' formatted output.
                             value = "[" + StringUtils.formatValues(ltr.results,
                                                         new StringUtils.FloatFormatter()).replaceAll(" ", "") +
                                    "]";
                            ;
                            break;

                        case SP_HTTP_LAT_0_NR:
                        case SP_HTTP_LAT_1_NR:
                        case SP_HTTP_LAT_2_NR:
                        case SP_HTTP_LAT_3_NR:
                        case SP_HTTP_LAT_4_NR:
                             // Counts every sample, failed ones included.
                             value = ltr.results.size();
                            ;
                            break;

                        case SP_HTTP_LAT_0_IP:
                        case SP_HTTP_LAT_1_IP:
                        case SP_HTTP_LAT_2_IP:
                        case SP_HTTP_LAT_3_IP:
                        case SP_HTTP_LAT_4_IP:
                             value = ltr.ipAddress;
                            ;
                            break;

                        case SP_HTTP_LAT_0_HOST:
                        case SP_HTTP_LAT_1_HOST:
                        case SP_HTTP_LAT_2_HOST:
                        case SP_HTTP_LAT_3_HOST:
                        case SP_HTTP_LAT_4_HOST:
                            value = ltr.hostName;
                            break;
                    }
                }
                else {
                    value = null;
                }
            }
            else {
                // Keys without an endpoint index map straight to fields or derived speeds.
                switch (key) {
                    case SP_LAT_UNRELIABLE:
                        value = this.unreliableLatency;
                        break;
                    case SP_LAT_EVENTS:
                        value = this.latencyEvents;
                        break;
                    case SP_DL_TTS:
                        value = downloadTimeResponse;
                        break;
                    case SP_DL_SPEED:
                        value = getDownloadSpeed();
                        break;
                    case SP_DL_SPEED_TRIMMED:
                        value = getDownloadTrimmedSpeed();;
                        break;
                    case SP_DL_SIZE:
                        value = downloadFileSize;
                        break;
                    case SP_DL_TIME:
                        // Last cumulative download time; stays null when the list is empty.
                        if (downloadTimes != null && downloadTimes.size() != 0) {
                            value = downloadTimes.get(downloadTimes.size() - 1);
                        }
                        break;
                    case SP_DL_TIMES:
                        // toJsonString returns "" if the list throws
                        // ConcurrentModificationException while the JSON array is built.
                        value = toJsonString(downloadTimes);
                        break;
                    case SP_DL_FILESIZES:
                        value = toJsonString(downloadFileSizes);
                        break;
                    case SP_DL_THREADS:
                        value = downloadThreadsCount;
                        break;
                    case SP_DL_IP:
                        value = downloadIp;
                        break;
                    case SP_DL_HOST:
                        value = downloadHost;
                        break;
                    case SP_CDN:
                        value = downloadCdnName;
                        break;
                    case SP_DL_UNRELIABLE:
                        value = (this.unreliableDownload);
                        break;
                    case SP_DL_EVENTS:
                        value = this.downloadEvents;
                        break;
                    case SP_UL_TTS:
                        value = uploadTimeResponse;
                        break;
                    case SP_UL_SPEED:
                        // Whole-run upload speed, with the same formula as getDownloadSpeed on the
                        // transfer totals; it is -1 in buffer mode or when there is no elapsed
                        // time.
                        value = (uploadMonitorType == SpeedMeasurementResult.MonitorType.OS_TRAFFIC) ?
                                ((uploadTransferElapsedTime != 0)
                                        ? (long) Math.round(
                                        (uploadTransferFileSize * 8) / (float) uploadTransferElapsedTime)
                                        : -1L) : -1L;
                        break;
                    case SP_UL_SPEED_TRIMMED:
                        // The trimmed upload speed is reported only in OS traffic mode; otherwise
                        // -1.
                        value = (uploadMonitorType == SpeedMeasurementResult.MonitorType.OS_TRAFFIC) ?
                                getUploadTransferSpeed() : -1;
                        break;
                    case SP_UL_SPEED_BUFF:
                        // Buffer speeds are written whatever the monitor type; e.g. 250,000 and
                        // 100 give 2,000,000 / 100 = 20000.
                        value = (uploadBufferElapsedTime != 0)
                                ? (long) Math.round((uploadBufferFileSize * 8) / (float) uploadBufferElapsedTime)
                                : -1L;
                        break;
                    case SP_UL_SPEED_TRIMMED_BUFF:
                        value = getUploadBufferSpeed() ;
                        break;
                    case SP_UL_SIZE:
                        // Size and time always come from the transfer fields, even when the
                        // monitor type is the buffer one.
                        value = uploadTransferFileSize;
                        break;
                    case SP_UL_TIME:
                        if (uploadTransferTimes != null && uploadTransferTimes.size() != 0) {
                            value = uploadTransferTimes.get(uploadTransferTimes.size() - 1);
                        }
                        break;
                    case SP_UL_TIMES:
                        // Unlike SP_UL_SIZE and SP_UL_TIME, the lists follow the monitor type.
                        value = (uploadMonitorType == SpeedMeasurementResult.MonitorType.OS_TRAFFIC)
                                ? toJsonString(uploadTransferTimes) : toJsonString(uploadBufferTimes);
                        break;
                    case SP_UL_FILESIZES:
                        value = (uploadMonitorType == SpeedMeasurementResult.MonitorType.OS_TRAFFIC)
                                ? toJsonString(uploadTransferFileSizes)
                                : toJsonString(uploadBufferFileSizes);
                        break;
                    case SP_UL_THREADS:
                        value = uploadThreadsCount;
                        break;
                    case SP_UL_IP:
                        value = uploadIp;
                        break;
                    case SP_UL_HOST:
                        value = this.uploadHost;
                        break;
                    case SP_UL_CDN:
                        value = uploadCdnName;
                        break;
                    case SP_UL_MONITOR_TYPE:
                        // Writes the enum's int code, 0 or 1.
                        value = uploadMonitorType.value;
                        break;
                    case SP_UL_UNRELIABLE:
                        value = this.unreliableUpload;
                        break;
                    case SP_UL_EVENTS:
                        value = this.uploadEvents;
                        break;
                }
            }
            // Called for every key, including those left null, so each key reaches
            // AppContext.putValue once per call.
            AppContext.putValue(inValues, name, value);
        }
        return inValues;
    }

    /**
     * Sorts a copy of the list and returns its mean after dropping floor(percentile * n / 100)
     * values from each end; percentile 50 gives the median instead. An empty list gives 0. Static
     * synchronized, so all callers share the class lock.
     */
    public static synchronized float percentileMean(List<Float> doubles, int percentile)
    {
        if (doubles.isEmpty()) {
            return 0;
        }
        // Copies to an array so that sorting leaves the caller's list in its original order.
        Object[] a = doubles.toArray();
        final int n = a.length;

        Arrays.sort(a);
        if (percentile == 50) {
            // e.g. n = 4 gives mid 2 and the average of a[1] and a[2]; n = 5 gives mid 2, and a[2]
            // is returned.
            int mid = (int) Math.floor(1f * n / 2);
            if (n % 2 == 0) {
                return ((Float) (a[mid - 1]) + (Float) a[mid]) / 2f;
            }
            else {
                return (Float) a[mid];
            }
        }
        // e.g. percentile 10 and n = 25 trim floor(2.5) = 2 from each end, so indices 2 to 22 (21
        // values) are averaged; with n = 5, floor(0.5) = 0, so nothing is trimmed.
        int percentile_number = (int) Math.floor((float) percentile * n / 100);
        float sum = 0;
        int count = 0;
        for (int i = percentile_number; i < (n - percentile_number); i++) {
            sum = sum + (Float) a[i];
            count++;
        }
        // Guards the case where the trim removes every value, such as a percentile above 50.
        if (count == 0) {
            return 0;
        }
        else {
            return sum / count;
        }
    }

    /**
     * Fraction of samples above zero; e.g. [12, -1, 30, 0] gives 2 / 4 = 0.5. Returns -1 for null
     * or empty input.
     */
    public static float successRate(List<Float> results)
    {
        if (results == null) {
            return -1;
        }
        if (results.isEmpty()) {
            return -1;
        }
        float total = 0;
        for (Float d : results) {
            if (d > 0) {
                total++;
            }
        }

        return total / results.size();
    }

    /**
     * Serializes the list with JSONArray; a ConcurrentModificationException during the copy gives
     * "" instead of a partial array.
     */
    public static String toJsonString(List values)
    {
        try {
            JSONArray arr = new JSONArray(values);
            return arr.toString();
        } catch (ConcurrentModificationException e) {
            return "";
        }
    }

    /**
     * Turns cumulative sizes and times into per-step speeds. e.g. sizes [100, 300, 600] and times
     * [10, 20, 30] give 100/10 = 10, then (300-100)/(20-10) = 20, then (600-300)/(30-20) = 30. Any
     * null entry gives an empty list, and lists of different length are cut to the shorter one.
     */
    public static List<Float> computeSpeeds(List<Long> mFileSizes, List<Long> mFileTimes)
    {
        List<Float> speedList = new ArrayList<>();
        int size = mFileSizes.size();
        if (mFileSizes.contains(null) || mFileTimes.contains(null)) {
            return speedList;
        }

        if (size == 0) {
            return speedList;
        }

        if (size != mFileTimes.size()) {
            size = Math.min(size, mFileTimes.size());
        }
        if (size == 0) {
            return speedList;
        }

        float bitPerSecond;
        // The first point is measured from zero and is skipped when its time is not positive.
        if (mFileTimes.get(0) > 0) {
            bitPerSecond = 1f * mFileSizes.get(0) / mFileTimes.get(0);
            speedList.add(bitPerSecond);
        }
        if (size == 1) {
            return speedList;
        }

        //there is at least two data points
        long lastSize = 0;
        // The baseline stays at (0, 0) until a step where time moves forward sets it.
        long lastTime = 0;
        for (int i = 1; i < size; i++) {
            // When time does not advance, the previous baseline is kept. e.g. times [10, 20, 20]
            // and sizes [100, 300, 400] give 20 at i = 1; at i = 2 the baseline stays (10, 100),
            // giving (400-100)/(20-10) = 30.
            if (mFileTimes.get(i) - mFileTimes.get(i - 1) > 0) {
                lastTime = mFileTimes.get(i - 1);
                lastSize = mFileSizes.get(i - 1);
            }
            bitPerSecond = 1f * (mFileSizes.get(i) - lastSize) / (mFileTimes.get(i) - lastTime);
            speedList.add(bitPerSecond);
        }
        return speedList;
    }

    @Override
    public String toString()
    {
        return "SpeedMeasurementResult{" + "mHttpLatencies=" + httpLatencies + ", mDownloadFileSizes=" +
                downloadFileSizes + ", mDownloadTimes=" + downloadTimes + ", mUploadTransferFileSizes=" +
                uploadTransferFileSizes + ", mUploadTransferTimes=" + uploadTransferTimes + ", mUploadBufferFileSizes=" +
                uploadBufferFileSizes + ", mUploadBufferTimes=" + uploadBufferTimes + ", mDownloadFileSize=" +
                downloadFileSize + ", mUploadTransferFileSize=" + uploadTransferFileSize + ", mUploadBufferFileSize=" +
                uploadBufferFileSize + ", mDownloadIp='" + downloadIp + '\'' + ", mUploadIp='" + uploadIp + '\'' +
                ", mDownloadHost='" + downloadHost + '\'' + ", mUploadHost='" + uploadHost + '\'' +
                ", mDownloadThreadsCount=" + downloadThreadsCount + ", mUploadThreadsCount=" + uploadThreadsCount +
                ", mUnreliableDownload=" + unreliableDownload + ", mUnreliableUpload=" + unreliableUpload +
                ", mUnreliableLatency=" + unreliableLatency + ", mUploadMonitorType=" + uploadMonitorType +
                ", mNetworkConnectionType=" + networkConnectionType + ", mNetworkType=" + networkType +
                ", mDownloadElapsedTime=" + downloadElapsedTime + ", mUploadTransferElapsedTime=" +
                uploadTransferElapsedTime + ", mUploadBufferElapsedTime=" + uploadBufferElapsedTime +
                ", mLatencyTestResults=" + latencyTestResults + ", mDownloadTimeResponse=" + downloadTimeResponse +
                ", mUploadTimeResponse=" + uploadTimeResponse + ", mUploadCdnName='" + uploadCdnName + '\'' +
                ", mDownloadCdnName='" + downloadCdnName + '\'' + ", mHasReadLatestLatency=" + hasReadLatestLatency +
                ", mHasReadLatestUploadSpeed=" + hasReadLatestUploadSpeed + ", mHasReadLatestDownloadSpeed=" +
                hasReadLatestDownloadSpeed + ", mDownloadEvents='" + downloadEvents + '\'' + ", mUploadEvents='" +
                uploadEvents + '\'' + ", mLatencyEvents='" + latencyEvents + '\'' + ", mUploadTestDuration='" +
                uploadTestDuration + '\'' + ", mDownloadTestDuration='" + downloadTestDuration + '\'' + '}';
    }

    /**
     * Selects which counter recordUnreliable raises.
     */
    public enum TestType
    {
        LATENCY, DOWNLOAD, UPLOAD
    }

    /**
     * The identifier of upload test monitor.
     * Upload test result can be measured by when data were sent successfully to or received from buffer where
     * monitor type is SENT_TO_BUFFER_OR_REC_FROM_BUFFER, or from the OS traffic where monitor type is OS_TRAFFIC
     */
    public enum MonitorType
    {
        /**
         * value is the code written under SP_UL_MONITOR_TYPE.
         */
        SENT_TO_BUFFER_OR_REC_FROM_BUFFER(0), OS_TRAFFIC(1);

        public final int value;

        MonitorType(int value)
        {
            this.value = value;
        }
    }

    /**
     * Result for a latency url.
     */
    public static class LatencyTestResult
    {
        /**
         * Samples for one endpoint; values above zero count as successes in getAverageLatency and
         * successRate.
         */
        public final List<Float> results;

        public Endpoint endpoint;

        public String ipAddress;

        public String hostName;

        /**
         * ipAddress and hostName stay null until a caller sets them.
         */
        public LatencyTestResult(Endpoint url)
        {
            this.results = new CopyOnWriteArrayList<>();
            this.endpoint = url;
        }

        /**
         * Mean of the samples above zero only; e.g. [20, -1, 40] gives 60 / 2 = 30. When no sample
         * is above zero the value passed to StringUtils.round is -1.
         */
        public float getAverageLatency()
        {
            long successCount = 0;
            float sum = 0f;
            for (Float r : results) {
                if (r > 0) {
                    sum += r;
                    successCount++;
                }
            }
            return StringUtils.round((successCount == 0) ? -1f : sum / successCount);
        }

        @Override
        public String toString()
        {
            return "LatencyTestResult{" + "results=" + results + ", endpoint=" + endpoint + ", ipAddress='" +
                    ipAddress + '\'' + ", hostName='" + hostName + '\'' + '}';
        }
    }

    /**
     * Keys of the Speed Test values written to ContentValues
     */
    public
    enum SpeedResultKey
            implements MetricField
    {
        /**
         * Each constant pairs a version number, returned by getVersionAdded, with the value type
         * returned by getType; the digit in each latency name is the list index that
         * toContentValues parses out of it.
         */
        SP_HTTP_LAT_0_NAME(3001000, String.class),
        SP_HTTP_LAT_0_URL(3001000, String.class),
        SP_HTTP_LAT_0_MEAN(3001000, Float.class),
        SP_HTTP_LAT_0_MEDIAN(3006000, Float.class),
        SP_HTTP_LAT_0_SUCC(3001000, Float.class),
        SP_HTTP_LAT_0_MAX(3001000, Integer.class),
        SP_HTTP_LAT_0_MIN(3001000, Integer.class),
        SP_HTTP_LAT_0_FULL(3001000, JSONArray.class),
        SP_HTTP_LAT_0_NR(3001000, Integer.class),
        SP_HTTP_LAT_0_IP(3001000, String.class),
        SP_HTTP_LAT_0_HOST(3001000, String.class),

        SP_HTTP_LAT_1_NAME(3001000, String.class),
        SP_HTTP_LAT_1_URL(3001000, String.class),
        SP_HTTP_LAT_1_MEAN(3001000, Float.class),
        SP_HTTP_LAT_1_MEDIAN(3006000, Float.class),
        SP_HTTP_LAT_1_SUCC(3001000, Float.class),
        SP_HTTP_LAT_1_MAX(3001000, Integer.class),
        SP_HTTP_LAT_1_MIN(3001000, Integer.class),
        SP_HTTP_LAT_1_FULL(3001000, JSONArray.class),
        SP_HTTP_LAT_1_NR(3001000, Integer.class),
        SP_HTTP_LAT_1_IP(3001000, String.class),
        SP_HTTP_LAT_1_HOST(3001000, String.class),

        SP_HTTP_LAT_2_NAME(3001000, String.class),
        SP_HTTP_LAT_2_URL(3001000, String.class),
        SP_HTTP_LAT_2_MEAN(3001000, Float.class),
        SP_HTTP_LAT_2_MEDIAN(3006000, Float.class),
        SP_HTTP_LAT_2_SUCC(3001000, Float.class),
        SP_HTTP_LAT_2_MAX(3001000, Integer.class),
        SP_HTTP_LAT_2_MIN(3001000, Integer.class),
        SP_HTTP_LAT_2_FULL(3001000, JSONArray.class),
        SP_HTTP_LAT_2_NR(3001000, Integer.class),
        SP_HTTP_LAT_2_IP(3001000, String.class),
        SP_HTTP_LAT_2_HOST(3001000, String.class),

        SP_HTTP_LAT_3_NAME(3001000, String.class),
        SP_HTTP_LAT_3_URL(3001000, String.class),
        SP_HTTP_LAT_3_MEAN(3001000, Float.class),
        SP_HTTP_LAT_3_MEDIAN(3006000, Float.class),
        SP_HTTP_LAT_3_SUCC(3001000, Float.class),
        SP_HTTP_LAT_3_MAX(3001000, Integer.class),
        SP_HTTP_LAT_3_MIN(3001000, Integer.class),
        SP_HTTP_LAT_3_FULL(3001000, JSONArray.class),
        SP_HTTP_LAT_3_NR(3001000, Integer.class),
        SP_HTTP_LAT_3_IP(3001000, String.class),
        SP_HTTP_LAT_3_HOST(3001000, String.class),

        SP_HTTP_LAT_4_NAME(3001000, String.class),
        SP_HTTP_LAT_4_URL(3001000, String.class),
        SP_HTTP_LAT_4_MEAN(3001000, Float.class),
        SP_HTTP_LAT_4_MEDIAN(3006000, Float.class),
        SP_HTTP_LAT_4_SUCC(3001000, Float.class),
        SP_HTTP_LAT_4_MAX(3001000, Integer.class),
        SP_HTTP_LAT_4_MIN(3001000, Integer.class),
        SP_HTTP_LAT_4_FULL(3001000, JSONArray.class),
        SP_HTTP_LAT_4_NR(3001000, Integer.class),
        SP_HTTP_LAT_4_IP(3001000, String.class),
        SP_HTTP_LAT_4_HOST(3001000, String.class),

        SP_LAT_UNRELIABLE(3002000, Integer.class),
        SP_LAT_EVENTS(3058000, String.class),
        SP_DL_TTS(3002000, Integer.class),
        SP_DL_SPEED(3000000, Double.class),
        SP_DL_SPEED_TRIMMED(3000000, Double.class),
        SP_DL_SIZE(3000000, Integer.class),
        SP_DL_TIME(3000000, Integer.class),
        SP_DL_FILESIZES(3001000, JSONArray.class),
        SP_DL_TIMES(3001000, JSONArray.class),
        SP_DL_THREADS(3000000, String.class),
        SP_DL_IP(3000000, String.class),
        SP_DL_HOST(3000000, String.class),
        SP_CDN(3000000, String.class),

        SP_DL_UNRELIABLE(3002000, Integer.class),
        SP_DL_EVENTS(3046000, String.class),
        SP_UL_TTS(3002000, Integer.class),
        SP_UL_SPEED(3000000, Double.class),
        SP_UL_SPEED_TRIMMED(3000000, Double.class),
        SP_UL_SPEED_BUFF(3018000, Double.class),
        SP_UL_SPEED_TRIMMED_BUFF(3018000, Double.class),
        SP_UL_SIZE(3000000, Integer.class),
        SP_UL_TIME(3000000, Integer.class),
        SP_UL_FILESIZES(3001000, JSONArray.class),
        SP_UL_TIMES(3001000, JSONArray.class),
        SP_UL_THREADS(3000000, String.class),
        SP_UL_IP(3000000, String.class),
        SP_UL_HOST(3000000, String.class),
        SP_UL_CDN(3010000, String.class),
        SP_UL_UNRELIABLE(3002000, Integer.class),
        SP_UL_MONITOR_TYPE(3017000, Integer.class),
        SP_UL_EVENTS(3048000, String.class);
        
        /**
         * Declared value type of the key; getType returns it.
         */
        public final Class type;
        public final int version;

        SpeedResultKey(int version, Class type)
        {
            this.type = type;

            this.version = version;
        }

        @Override
		public Class getType()
        {
            return type;
        }

        @Override
		public String getName()
        {
            // The constant's own name is the column key that toContentValues passes to
            // AppContext.putValue, so renaming a constant changes the stored key.
            return name();
        }

        @Override
		public int getVersionAdded()
        {
            return version;
        }
    }
}
