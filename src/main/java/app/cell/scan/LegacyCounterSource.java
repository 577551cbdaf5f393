package app.cell.scan;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Counter source of DataUsageResult below API 24: sums the interface statistics the kernel keeps
 * under /sys/class/net/<interface>/statistics. Mobile interfaces (rmnet, ccmni, pdp, ppp) count as
 * CELL, wlan interfaces as WIFI. Unlike TrafficStatsSource it also reads the dropped packets.
 * Null when no interface of the network has the counter.
 */
public class LegacyCounterSource implements CounterSource {
    public static final String NET_DIR = "/sys/class/net";

    @Override
    public Long read(DataUsageResult.Network2 network, DataUsageResult.Direction direction, DataUsageResult.Counter counter) {
        String[] interfaces = new File(NET_DIR).list();
        if (interfaces == null) {
            return null;
        }
        String file = (direction == DataUsageResult.Direction.TX ? "tx_" : "rx_")
                + counter.name().toLowerCase(java.util.Locale.US);
        Long total = null;
        for (String name : interfaces) {
            if (networkOf(name) != network) {
                continue;
            }
            Long value = readCounter(new File(NET_DIR + "/" + name + "/statistics/" + file));
            if (value != null) {
                total = total == null ? value : total + value;
            }
        }
        return total;
    }

    /**
     * The network an interface belongs to, from its name; null for any other interface (lo, tun...).
     */
    public static DataUsageResult.Network2 networkOf(String name) {
        if (name.startsWith("wlan")) {
            return DataUsageResult.Network2.WIFI;
        }
        if (name.startsWith("rmnet") || name.startsWith("ccmni") || name.startsWith("pdp")
                || name.startsWith("ppp")) {
            return DataUsageResult.Network2.CELL;
        }
        return null;
    }

    public static Long readCounter(File file) {
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line = reader.readLine();
            return line == null ? null : Long.parseLong(line.trim());
        } catch (IOException | NumberFormatException e) {
            return null;
        }
    }
}
