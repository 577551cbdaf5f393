package app.cell.scan;

import android.content.Context;
import android.net.TrafficStats;
import android.os.SystemClock;

import java.util.Timer;
import java.util.TimerTask;

import app.cache.store.MetricField;
import app.measurement.FinishNotifier;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementResult;
import app.measurement.MeasurementType;
import app.util2.AppContext;
import d.c.a.n.task.ResultTask;

/**
 * Core sub-task: the device's traffic during a short interval after the reading starts (target_dt_delta_interval, ms).
 */
public class TrafficDeltaProbe extends FinishNotifier implements ResultTask {

    public enum Field implements MetricField {
        TRAFFIC_DELTA_RX_BYTES(3030000, Long.class),
        TRAFFIC_DELTA_TX_BYTES(3030000, Long.class),
        TRAFFIC_DELTA_INTERVAL(3030000, Long.class);

        public final int version;
        public final Class type;

        Field(int version, Class type) {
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

    /**
     * Its own result class, so the composite row keeps it apart from the other sub-tasks' results.
     */
    public static class Result extends FieldResult {
        public Result() {
            super(Field.values());
        }
    }

    public FieldResult result = new Result();

    public final long intervalMs;

    public TrafficDeltaProbe(long intervalMs) {
        this.intervalMs = intervalMs;
    }

    @Override
    public MeasurementType getType() {
        return MeasurementType.CORE;
    }

    @Override
    public synchronized void perform(MeasurementInstruction instruction) {
        Context context = AppContext.appContext;
        FieldResult r = new Result();
        final long rx = TrafficStats.getTotalRxBytes();
        final long tx = TrafficStats.getTotalTxBytes();
        final long start = SystemClock.elapsedRealtime();
        final FieldResult pending = r;
        // The device traffic is read again after the interval; the difference is the traffic of
        // that interval (left empty where TrafficStats is unsupported).
        new Timer("TrafficDelta").schedule(new TimerTask() {
            @Override
            public void run() {
                long rx2 = TrafficStats.getTotalRxBytes();
                long tx2 = TrafficStats.getTotalTxBytes();
                synchronized (TrafficDeltaProbe.this) {
                    pending.set(Field.TRAFFIC_DELTA_RX_BYTES, rx == TrafficStats.UNSUPPORTED || rx2 == TrafficStats.UNSUPPORTED ? null : rx2 - rx);
                    pending.set(Field.TRAFFIC_DELTA_TX_BYTES, tx == TrafficStats.UNSUPPORTED || tx2 == TrafficStats.UNSUPPORTED ? null : tx2 - tx);
                    pending.set(Field.TRAFFIC_DELTA_INTERVAL, SystemClock.elapsedRealtime() - start);
                }
                cancel();
            }
        }, intervalMs);
        result = r;
    }

    @Override
    public MeasurementResult retrieveResult() {
        notifyFinish();
        return result;
    }

    @Override
    public int getTimeRequired() {
        return (int) intervalMs;
    }
}
