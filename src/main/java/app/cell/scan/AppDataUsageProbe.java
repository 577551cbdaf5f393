package app.cell.scan;

import android.content.ContentValues;
import android.net.TrafficStats;
import android.os.Process;

import app.cache.store.MetricField;
import app.measurement.FetchStatus;
import app.measurement.FinishNotifier;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementResult;
import app.measurement.MeasurementType;
import app.util2.AppContext;
import d.c.a.n.task.ResultTask;

/**
 * The APP_DATA_USAGE measurement: this app's own traffic (TrafficStats per uid), as totals and as
 * the change since the previous run in this process. TrafficStats.UNSUPPORTED (-1) counters are
 * stored empty.
 */
public class AppDataUsageProbe extends FinishNotifier implements ResultTask {

    public enum AppDataUsageField implements MetricField {
        APP_DT_TOT_RX_BYTES(3030000, Long.class),
        APP_DT_TOT_TX_BYTES(3030000, Long.class),
        APP_DT_DELTA_RX_BYTES(3030000, Long.class),
        APP_DT_DELTA_TX_BYTES(3030000, Long.class);

        public final int version;
        public final Class type;

        AppDataUsageField(int version, Class type) {
            this.version = version;
            this.type = type;
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public Class getType() {
            return type;
        }

        @Override
        public int getVersionAdded() {
            return version;
        }
    }

    public static class AppDataUsageResult implements MeasurementResult {
        public Long totalRx;
        public Long totalTx;
        public Long deltaRx;
        public Long deltaTx;

        @Override
        public FetchStatus getFetchStatus() {
            return FetchStatus.EMPTY;
        }

        @Override
        public ContentValues toContentValues(ContentValues values) {
            AppContext.putValue(values, AppDataUsageField.APP_DT_TOT_RX_BYTES.getName(), totalRx);
            AppContext.putValue(values, AppDataUsageField.APP_DT_TOT_TX_BYTES.getName(), totalTx);
            AppContext.putValue(values, AppDataUsageField.APP_DT_DELTA_RX_BYTES.getName(), deltaRx);
            AppContext.putValue(values, AppDataUsageField.APP_DT_DELTA_TX_BYTES.getName(), deltaTx);
            return values;
        }
    }

    private static long lastRx = TrafficStats.UNSUPPORTED;
    private static long lastTx = TrafficStats.UNSUPPORTED;

    public AppDataUsageResult result = new AppDataUsageResult();

    @Override
    public MeasurementType getType() {
        return MeasurementType.APP_DATA_USAGE;
    }

    @Override
    public void perform(MeasurementInstruction instruction) {
        int uid = Process.myUid();
        long rx = TrafficStats.getUidRxBytes(uid);
        long tx = TrafficStats.getUidTxBytes(uid);
        AppDataUsageResult r = new AppDataUsageResult();
        synchronized (AppDataUsageProbe.class) {
            r.totalRx = rx == TrafficStats.UNSUPPORTED ? null : rx;
            r.totalTx = tx == TrafficStats.UNSUPPORTED ? null : tx;
            r.deltaRx = rx == TrafficStats.UNSUPPORTED || lastRx == TrafficStats.UNSUPPORTED ? null : rx - lastRx;
            r.deltaTx = tx == TrafficStats.UNSUPPORTED || lastTx == TrafficStats.UNSUPPORTED ? null : tx - lastTx;
            lastRx = rx;
            lastTx = tx;
        }
        result = r;
    }

    @Override
    public MeasurementResult retrieveResult() {
        notifyFinish();
        return result;
    }

    @Override
    public int getTimeRequired() {
        return 0;
    }
}
