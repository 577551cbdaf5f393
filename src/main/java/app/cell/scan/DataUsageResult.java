/*
 * Holds paired snapshots of cellular and WiFi traffic counters and turns them into database
 * values. Each counter is read through measure, which asks the CounterSource chosen in the
 * constructor. toContentValues walks every DataUsageField: DELTA fields take later minus base
 * through delta, and TOT fields take the base value alone. A counter the source cannot supply
 * stays null and is passed on as null.
 */
package app.cell.scan;

import android.content.ContentValues;
import android.os.Build;

import app.util2.AppContext;
import app.cache.ClientProvider;
import app.cache.store.MetricField;
import app.measurement.MeasurementResult;
import app.measurement.FetchStatus;

/**
 * Multi network data usage measurement result.
 */
public class DataUsageResult implements MeasurementResult {

    /**
     * Chosen once per result by platform level and used for every read made through measure.
     */
    public final CounterSource source;

    /**
     * Counters read at the start of the interval; baseTimeMillis comes from
     * SystemClock.elapsedRealtime, so wall-clock changes do not affect it.
     */
    public Long
            baseWifiTxBytes,
            baseWifiRxBytes,
            baseCellTxBytes,
            baseCellRxBytes,
            baseTimeMillis;
    /**
     * Counters read when the interval ends; they stay null until that second read has run.
     */
    public Long
            wifiTxBytes,
            wifiRxBytes,
            cellTxBytes,
            cellRxBytes,
            timeMillis;
    /**
     * Packet and drop counters at the start, read after baseTimeMillis.
     */
    public Long
            baseWifiTxDrops,
            baseWifiTxPackets,
            baseCellTxDrops,
            baseCellTxPackets,
            baseWifiRxDrops,
            baseWifiRxPackets,
            baseCellRxDrops,
            baseCellRxPackets;
    /**
     * Packet and drop counters at the end; null until the timer fires, and DROPPED values stay
     * null whenever the source returns none.
     */
    public Long
            wifiTxDrops,
            wifiTxPackets,
            cellTxDrops,
            cellTxPackets,
            wifiRxDrops,
            wifiRxPackets,
            cellRxDrops,
            cellRxPackets;

    /**
     * Throws NullPointerException when ClientProvider.getRegistry() returns null, before any
     * source is chosen. On Android N and later counters come from TrafficStatsSource, below that
     * from LegacyCounterSource.
     */
    public DataUsageResult() {
        if (ClientProvider.getRegistry() == null) {
            throw new NullPointerException();
        }
        source = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                new TrafficStatsSource() : new LegacyCounterSource();
    }

    @Override
    public FetchStatus getFetchStatus() {
        return FetchStatus.EMPTY;
    }

    /**
     * Database columns for this result; each name is the constant's own name. DT_DELTA_INTERVAL
     * holds the elapsed time in milliseconds, the rest hold byte, packet or drop counts.
     */
    public enum DataUsageField implements MetricField {

        DT_DELTA_TX_BYTES_WIFI(3010000, Long.class),
        DT_DELTA_RX_BYTES_WIFI(3010000, Long.class),
        DT_DELTA_TX_BYTES_CELL(3010000, Long.class),
        DT_DELTA_RX_BYTES_CELL(3010000, Long.class),
        DT_TOT_TX_BYTES_WIFI(3010000, Long.class),
        DT_TOT_RX_BYTES_WIFI(3010000, Long.class),
        DT_TOT_TX_BYTES_CELL(3010000, Long.class),
        DT_TOT_RX_BYTES_CELL(3010000, Long.class),
        DT_DELTA_INTERVAL(3010000, Integer.class),
        DT_DELTA_TX_DROPS_WIFI(3010000, Long.class),
        DT_DELTA_TX_PACKETS_WIFI(3010000, Long.class),
        DT_DELTA_TX_DROPS_CELL(3010000, Long.class),
        DT_DELTA_TX_PACKETS_CELL(3010000, Long.class),
        DT_DELTA_RX_DROPS_WIFI(3010000, Long.class),
        DT_DELTA_RX_PACKETS_WIFI(3010000, Long.class),
        DT_DELTA_RX_DROPS_CELL(3010000, Long.class),
        DT_DELTA_RX_PACKETS_CELL(3010000, Long.class),
        DT_TOT_TX_DROPS_WIFI(3010000, Long.class),
        DT_TOT_TX_PACKETS_WIFI(3010000, Long.class),
        DT_TOT_TX_DROPS_CELL(3010000, Long.class),
        DT_TOT_TX_PACKETS_CELL(3010000, Long.class),
        DT_TOT_RX_DROPS_WIFI(3010000, Long.class),
        DT_TOT_RX_PACKETS_WIFI(3010000, Long.class),
        DT_TOT_RX_DROPS_CELL(3010000, Long.class),
        DT_TOT_RX_PACKETS_CELL(3010000, Long.class),
        ;
        public final Class type;
        public final int version;

        DataUsageField(final int version, final Class type) {
            this.type = type;
            this.version = version;
        }

        /**
         * Field name in database
         */
        @Override
        public String getName() {
            return this.name();
        }

        /**
         * Field type
         */
        @Override
        public Class getType() {
            return this.type;
        }

        /**
         * Version number when this feature is added, used for field selection
         */
        @Override
        public int getVersionAdded() {
            return this.version;
        }
    }

    public enum Network2 {
        CELL,
        WIFI
    }

    public enum Direction {
        TX, RX
    }

    /**
     * Kinds of counter a source may be asked for; a source returns null for kinds it does not
     * track.
     */
    public enum Counter {
        BYTES, PACKETS, DROPPED
    }

    /**
     * Returns whatever the source gives, including null when a counter is unavailable; with
     * TrafficStatsSource every DROPPED read is null.
     */
    public final Long measure(Network2 network, Direction direction, Counter counter) {
        return source.read(network, direction, counter);
    }

    @Override
    public ContentValues toContentValues(ContentValues out) {
        // Each of the 25 constants leads to exactly one putValue call.
        for (DataUsageField field : DataUsageField.values()){
            String name = field.getName();
            Long value;
            switch (field) {
                case DT_DELTA_INTERVAL:
                    // Elapsed interval in milliseconds, e.g. base 10000 and later 15020 give 5020;
                    // null if the timer has not fired yet.
                    value = delta(timeMillis, baseTimeMillis);
                    break;
                case DT_DELTA_RX_BYTES_CELL:
                    value = delta(cellRxBytes, baseCellRxBytes);
                    break;
                case DT_DELTA_RX_BYTES_WIFI:
                    value = delta(wifiRxBytes, baseWifiRxBytes);
                    break;
                case DT_DELTA_RX_DROPS_CELL:
                    value = delta(cellRxDrops, baseCellRxDrops);
                    break;
                case DT_DELTA_RX_DROPS_WIFI:
                    value = delta(wifiRxDrops, baseWifiRxDrops);
                    break;
                case DT_DELTA_RX_PACKETS_CELL:
                    value = delta(cellRxPackets, baseCellRxPackets);
                    break;
                case DT_DELTA_RX_PACKETS_WIFI:
                    value = delta(wifiRxPackets, baseWifiRxPackets);
                    break;
                case DT_DELTA_TX_BYTES_CELL:
                    value = delta(cellTxBytes, baseCellTxBytes);
                    break;
                case DT_DELTA_TX_BYTES_WIFI:
                    value = delta(wifiTxBytes, baseWifiTxBytes);
                    break;
                case DT_DELTA_TX_DROPS_CELL:
                    value = delta(cellTxDrops, baseCellTxDrops);
                    break;
                case DT_DELTA_TX_DROPS_WIFI:
                    value = delta(wifiTxDrops, baseWifiTxDrops);
                    break;
                case DT_DELTA_TX_PACKETS_CELL:
                    value = delta(cellTxPackets, baseCellTxPackets);
                    break;
                case DT_DELTA_TX_PACKETS_WIFI:
                    value = delta(wifiTxPackets, baseWifiTxPackets);
                    break;
                // Totals use the base reading, the counter value at the start of the interval, not
                // the later one.
                case DT_TOT_RX_BYTES_CELL:
                    value = baseCellRxBytes;
                    break;
                case DT_TOT_RX_BYTES_WIFI:
                    value = baseWifiRxBytes;
                    break;
                case DT_TOT_RX_DROPS_CELL:
                    value = baseCellRxDrops;
                    break;
                case DT_TOT_RX_DROPS_WIFI:
                    value = baseWifiRxDrops;
                    break;
                case DT_TOT_RX_PACKETS_CELL:
                    value = baseCellRxPackets;
                    break;
                case DT_TOT_RX_PACKETS_WIFI:
                    value = baseWifiRxPackets;
                    break;
                case DT_TOT_TX_BYTES_CELL:
                    value = baseCellTxBytes;
                    break;
                case DT_TOT_TX_BYTES_WIFI:
                    value = baseWifiTxBytes;
                    break;
                case DT_TOT_TX_DROPS_CELL:
                    value = baseCellTxDrops;
                    break;
                case DT_TOT_TX_DROPS_WIFI:
                    value = baseWifiTxDrops;
                    break;
                case DT_TOT_TX_PACKETS_CELL:
                    value = baseCellTxPackets;
                    break;
                case DT_TOT_TX_PACKETS_WIFI:
                    value = baseWifiTxPackets;
                    break;
                default:
                    value = null;
                    break;
            }
            // Null values are passed on as they are; how a null is stored is left to
            // AppContext.putValue.
            AppContext.putValue(out, name, value);
        }
        return out;
    }

    /**
     * Null if either side is missing, so a missing counter never turns into a difference;
     * otherwise later minus earlier, e.g. 1500 and 1000 give 500. A counter that falls between the
     * two reads gives a negative result.
     */
    public final Long delta(Long later, Long earlier) {
        if (null == later || null == earlier) {
            return null;
        } else {
            return later - earlier;
        }
    }
}
