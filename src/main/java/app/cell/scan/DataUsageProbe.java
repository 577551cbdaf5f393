/*
 * Measures how many bytes and packets moved over cellular and WiFi during a fixed delay. perform
 * creates a DataUsageResult and fills its base counters at once, then schedules a TimerTask that
 * fills the matching later counters after delayMs. The result then turns each pair into a delta.
 * retrieveResult signals completion through FinishNotifier and hands back that same object, so its
 * later fields stay null until the timer has run. Each counter read goes through the result's own
 * CounterSource via measure.
 */
package app.cell.scan;

import android.os.SystemClock;

import app.measurement.MeasurementResult;
import app.measurement.FinishNotifier;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementType;
import app.cell.scan.DataUsageResult.Counter;
import app.cell.scan.DataUsageResult.Direction;
import app.cell.scan.DataUsageResult.Network2;
import d.c.a.n.task.ResultTask;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Network data usage (bytes over cell, bytes over wifi) measurement task.
 */
public class DataUsageProbe extends FinishNotifier implements ResultTask {

    /**
     * Null until perform first runs; retrieveResult returns it as it stands.
     */
    public DataUsageResult usageResult;

    /**
     * Wait in milliseconds between the base and later readings; it stays 0 with the no-arg
     * constructor, so the timer then fires as soon as it can.
     */
    public int delayMs;

    public DataUsageProbe() {
    }

    public DataUsageProbe(int delay) {
        this.delayMs = delay;
    }

    @Override
    public int getTimeRequired() {
        // Reports the delay plus 100 ms, e.g. a delay of 5000 gives 5100; the later counters are
        // read only after the delay has passed.
        return delayMs + 100;
    }

    @Override
    public MeasurementType getType() {
        return MeasurementType.DATA_USAGE;
    }

    @Override
    public void perform(MeasurementInstruction instruction) {
        // Baseline counters are read now, the final counters after the delay.
        usageResult = new DataUsageResult();
        usageResult.baseWifiTxBytes = usageResult.measure(Network2.WIFI, Direction.TX, Counter.BYTES);
        usageResult.baseWifiRxBytes = usageResult.measure(Network2.WIFI, Direction.RX, Counter.BYTES);
        usageResult.baseCellTxBytes = usageResult.measure(Network2.CELL, Direction.TX, Counter.BYTES);
        usageResult.baseCellRxBytes = usageResult.measure(Network2.CELL, Direction.RX, Counter.BYTES);
        // The clock is read between the byte and the packet reads, and the timer task keeps the
        // same order, so both timestamps sit at the same point of their sequence.
        usageResult.baseTimeMillis = SystemClock.elapsedRealtime();
        usageResult.baseWifiTxDrops = usageResult.measure(Network2.WIFI, Direction.TX, Counter.DROPPED);
        usageResult.baseWifiTxPackets = usageResult.measure(Network2.WIFI, Direction.TX, Counter.PACKETS);
        usageResult.baseCellTxDrops = usageResult.measure(Network2.CELL, Direction.TX, Counter.DROPPED);
        usageResult.baseCellTxPackets = usageResult.measure(Network2.CELL, Direction.TX, Counter.PACKETS);
        usageResult.baseWifiRxDrops = usageResult.measure(Network2.WIFI, Direction.RX, Counter.DROPPED);
        usageResult.baseWifiRxPackets = usageResult.measure(Network2.WIFI, Direction.RX, Counter.PACKETS);
        usageResult.baseCellRxDrops = usageResult.measure(Network2.CELL, Direction.RX, Counter.DROPPED);
        usageResult.baseCellRxPackets = usageResult.measure(Network2.CELL, Direction.RX, Counter.PACKETS);

        // Schedules a single run on a new Timer thread, so the final counters are written from
        // that thread, not the caller's.
        Timer baselineTimer = new Timer();
        baselineTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                DataUsageResult result = usageResult;
                result.wifiTxBytes = result.measure(Network2.WIFI, Direction.TX, Counter.BYTES);
                result.wifiRxBytes = result.measure(Network2.WIFI, Direction.RX, Counter.BYTES);
                result.cellTxBytes = result.measure(Network2.CELL, Direction.TX, Counter.BYTES);
                result.cellRxBytes = result.measure(Network2.CELL, Direction.RX, Counter.BYTES);
                result.timeMillis = SystemClock.elapsedRealtime();
                result.wifiTxDrops = result.measure(Network2.WIFI, Direction.TX, Counter.DROPPED);
                result.wifiTxPackets = result.measure(Network2.WIFI, Direction.TX, Counter.PACKETS);
                result.cellTxDrops = result.measure(Network2.CELL, Direction.TX, Counter.DROPPED);
                result.cellTxPackets = result.measure(Network2.CELL, Direction.TX, Counter.PACKETS);
                result.wifiRxDrops = result.measure(Network2.WIFI, Direction.RX, Counter.DROPPED);
                result.wifiRxPackets = result.measure(Network2.WIFI, Direction.RX, Counter.PACKETS);
                result.cellRxDrops = result.measure(Network2.CELL, Direction.RX, Counter.DROPPED);
                result.cellRxPackets = result.measure(Network2.CELL, Direction.RX, Counter.PACKETS);
            }
        }, delayMs);
    }

    @Override
    public MeasurementResult retrieveResult() {
        notifyFinish();
        return usageResult;
    }
}
