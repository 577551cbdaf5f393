/*
 * Reads cellular and WiFi traffic counters from Android's TrafficStats, which counts since device
 * boot. Cellular values come straight from the mobile counters. WiFi values are derived as total
 * minus mobile, so any non-mobile traffic counts as WiFi. Only BYTES and PACKETS are handled; any
 * other combination falls through and returns null.
 */
package app.cell.scan;

import android.net.TrafficStats;

/**
 * Counter source using TrafficStats API.
 */
public class TrafficStatsSource implements CounterSource {

    @Override
    public Long read(DataUsageResult.Network2 network, DataUsageResult.Direction direction, DataUsageResult.Counter counter) {
        // Stays null for DROPPED, which no case sets.
        Long value = null;
        switch (network) {
            case CELL:
                switch (direction) {
                    case TX:
                        switch (counter) {
                            case BYTES:
                                // The long values from TrafficStats are boxed into the Long
                                // result.
                                value = TrafficStats.getMobileTxBytes();
                                break;
                            case PACKETS:
                                value = TrafficStats.getMobileTxPackets();
                                break;
                        }
                        break;
                    case RX:
                        switch (counter) {
                            case BYTES:
                                value = TrafficStats.getMobileRxBytes();
                                break;
                            case PACKETS:
                                value = TrafficStats.getMobileRxPackets();
                                break;
                        }
                        break;
                }
                // This break keeps the cell case from falling into the WiFi case.
                break;

            case WIFI:
                switch (direction) {
                    case TX:
                        switch (counter) {
                            case BYTES:
                                // Total and mobile are read by separate calls, e.g. 10000 total
                                // and 4000 mobile bytes give 6000.
                                value = TrafficStats.getTotalTxBytes()
                                        - TrafficStats.getMobileTxBytes();
                                break;
                            case PACKETS:
                                value = TrafficStats.getTotalTxPackets()
                                        - TrafficStats.getMobileTxPackets();
                                break;
                        }
                        break;
                    case RX:
                        switch (counter) {
                            case BYTES:
                                value = TrafficStats.getTotalRxBytes()
                                        - TrafficStats.getMobileRxBytes();
                                break;
                            case PACKETS:
                                // Same subtraction for received packets, e.g. 900 total and 300
                                // mobile give 600.
                                value = TrafficStats.getTotalRxPackets()
                                        - TrafficStats.getMobileRxPackets();
                                break;
                        }
                        break;
                }
                break;
        }
        return value;
    }

}
