/*
 * Uploads stored measurement rows in batches and logs every attempt. send takes the per-uploader
 * lock and trims the result table, then loops over batches. For each batch it reads a cursor from
 * the data source, may export it, and records its id and time range. It then gzips the rows, posts
 * them with an HMAC header, and saves an UploadRecord to StatsDatabase. The config field must hold
 * an AppConfig before send is used.
 */
package app.report;

import android.database.Cursor;

import app.config2.AppSettings;
import app.cache.store.CounterStore;
import app.measurement.MeasurementType;
import app.cell.scan.TimeResult;
import d.c.a.n.task.ResultSource;
import d.c.a.n.task.TestDataSource;
import app.apikey.AppConfig;
import app.apikey.BaseConfig;
import app.permission.PermissionHelper;
import app.telemetry.storage.CryptoUtil;
import app.telemetry.storage.CursorExporter;
import app.telemetry.storage.DeviceState;

import app.util2.AppContext;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public class Uploader {
    public enum Frequency {
        IMMEDIATE,
        STANDARD,
        DAILY,
        TEST;
    }

    public static class InstanceHolder {
        public static final Uploader instance = new Uploader();
    }

    /**
     * Held for a whole send, so two send calls on one instance run one after the other and do not
     * interleave their retryCount.
     */
    public final Object lock = new Object();
    public BaseConfig config;
    /**
     * Failures in a row within the current send; it is reset at the start of send and after each
     * accepted batch.
     */
    public int retryCount = 0;

    public final Request buildRequest(String url, byte[] body) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.header("Content-Encoding", "gzip");
        builder.header("Accept", "*/*");
        builder.addHeader("X-CLIENT-ID", ((AppConfig) this.config).clientId);
        builder.method("POST", CryptoUtil.jsonBody(body));
        // The X-hmac value is computed from the same body bytes that are posted, together with the
        // config's hmac field.
        builder.addHeader("X-hmac", CryptoUtil.hmacSha256(body, ((AppConfig) this.config).hmac));
        builder.addHeader("X-hmac-version", "2");
        return builder.build();
    }

    public final void exportData(MeasurementType measurementType, Cursor cursor, String label) {
        // Export happens only for CORE and CORE_X_SPEED with storage write permission and auto
        // export enabled. Export exceptions are swallowed, so the upload goes ahead.
        boolean export = (measurementType == MeasurementType.CORE || measurementType == MeasurementType.CORE_X_SPEED) && PermissionHelper.PermissionRegistry.INSTANCE.isPermissionGranted("android.permission.WRITE_EXTERNAL_STORAGE") && AppContext.isAutoExportCacheEnabled();
        if (export) {
            CursorExporter cursorExporter = new CursorExporter(AppContext.appContext, label);
            try {
                cursorExporter.writeCursor(cursor);
            } catch (Exception ignored) {
            }
        }
    }

    public final String buildUrl(MeasurementType measurementType, AppSettings reportContext) {
        UploadPolicy policy = UploadPolicy.SingletonHolder.INSTANCE;
        // Writes these settings into the shared UploadPolicy instance, where they stay until the
        // next call replaces them.
        policy.settings = reportContext;
        return policy.buildUrl(this.config, measurementType);
    }

    /**
     * Assumes the cursor is non-empty and ordered, since the min values come from the first row
     * and the max values from the last. Rows with ids 5 to 14 give minId 5 and maxId 14. Leaves
     * the cursor on its last row.
     */
    public final void recordRange(Cursor cursor, StatsDatabase.UploadRecord uploadRecord) {
        cursor.moveToFirst();
        long firstId = cursor.getLong(cursor.getColumnIndex("_id"));
        cursor.moveToLast();
        long lastId = cursor.getLong(cursor.getColumnIndex("_id"));
        TimeResult.TimeField timeField = TimeResult.TimeField.TIME;
        cursor.moveToFirst();
        long firstTime = cursor.getLong(cursor.getColumnIndex(TimeResult.TimeField.TIME.toString()));
        cursor.moveToLast();
        long lastTime = cursor.getLong(cursor.getColumnIndex(TimeResult.TimeField.TIME.toString()));
        long maxId = lastId;
        uploadRecord.maxId = maxId;
        uploadRecord.minId = firstId;
        uploadRecord.maxTime = lastTime;
        uploadRecord.minTime = firstTime;
    }

    public void send(MeasurementType measurementType, TestDataSource testDataSource, ResultSource resultSource, Frequency frequency, AppSettings reportContext) {
        String label = testDataSource.getLabel();
        if (!DeviceState.isCacheDisabled()) {
            synchronized (this.lock) {
                // Passes the result source, the label and a limit of 50000 to AppContext.trimTable
                // before any batch is read.
                AppContext.trimTable(resultSource, label, 50000L);
                this.retryCount = 0;
                int i = 0;
                // Sends at most ten batches and stops after two failures in a row
                while (true) {
                    boolean success = false;
                    // Failing batches at i = 0 and i = 1 raise retryCount to 2, so this check ends
                    // the loop before i = 2. A success in between resets the count.
                    if (i >= 10 || this.retryCount >= 2) {
                        break;
                    }
                    StatsDatabase.UploadRecord uploadRecord = new StatsDatabase.UploadRecord();
                    uploadRecord.schedule = frequency;
                    uploadRecord.time = System.currentTimeMillis();
                    uploadRecord.tableName = label;
                    Cursor cursor = testDataSource.getCursor();
                    cursor.moveToFirst();
                    int count = cursor.getCount();
                    // A later batch under ten rows is left for another send. If the first batch
                    // sends 500 rows and the next cursor holds 7, the loop stops at i = 1.
                    if (count == 0 || (i > 0 && count < 10)) {
                        cursor.close();
                        break;
                    }
                    ReportSerializer reportSerializer = new ReportSerializer();
                    exportData(measurementType, cursor, label);
                    recordRange(cursor, uploadRecord);
                    Response response = null;
                    try {
                        CounterStore.Holder.instance.onRequestStart(Thread.currentThread());
                        byte[] serializeCursorToGzip = reportSerializer.serializeCursorToGzip(cursor);
                        Request request = buildRequest(buildUrl(measurementType, reportContext), serializeCursorToGzip);
                        uploadRecord.bytes = serializeCursorToGzip.length;
                        long currentTimeMillis = System.currentTimeMillis();
                        response = AppContext.getHttpClient().newCall(request).execute();
                        long elapsed = System.currentTimeMillis() - currentTimeMillis;
                        uploadRecord.addRowCount(count);
                        uploadRecord.addResponseCode(response.code());
                        int code = response.code();
                        if (code >= 200 && code < 300) {
                            success = true;
                        }
                        // A 2xx response with a null resultSource still counts as a failure, and
                        // setNetworkState is not called.
                        if (success && resultSource != null) {
                            // Passes the first and last _id of the batch, cast to int.
                            testDataSource.setNetworkState((int) uploadRecord.minId, (int) uploadRecord.maxId);
                            this.retryCount = 0;
                        } else {
                            this.retryCount++;
                        }
                        uploadRecord.duration = elapsed;
                        uploadRecord.rows = (long) count;
                    } catch (IOException | NullPointerException | IllegalStateException | IllegalArgumentException e) {
                        this.retryCount++;
                        uploadRecord.addResponseCode(0);
                    } finally {
                        CounterStore.Holder.instance.onRequestEnd(Thread.currentThread());
                        // Runs after every attempt, so each success, each error response and each
                        // thrown request adds one row to the sending log.
                        uploadRecord.save();
                        if (!cursor.isClosed()) {
                            cursor.close();
                        }
                        if (response != null) {
                            response.close();
                        }
                    }
                    i++;
                }
            }
        }
    }
}
