package net.melnovio.result;

import android.content.Context;
import android.telephony.TelephonyManager;

import app.cache.store.TaskContext;
import app.permission.PermissionHelper;
import app.speed.sdk.engine.core.config.ConnectionType;
import app.speed.sdk.engine.core.config.Endpoint;
import app.speed.sdk.engine.core.config.TestConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the download (or upload) server: with "max_latency_threshold" the server with the lowest
 * latency among those the latency step measured under the threshold of the current network
 * generation; otherwise (or when none qualifies) the fallback: the lowest measured latency, else
 * the first server.
 */
public class HostResolver {
    public static final String INVALID = "invalid-server-name";

    public final Context context;
    public final TaskContext telephony;
    public final PermissionHelper permissions;
    public final TestConfig config;
    public final List<SpeedMeasurementResult.LatencyTestResult> latencies;
    public final ConnectionType selectionMode;
    public final List<Endpoint> servers;
    public String serverName = INVALID;

    public HostResolver(Context context, TaskContext telephony, PermissionHelper permissions, TestConfig config,
                        List<SpeedMeasurementResult.LatencyTestResult> latencies) {
        this(context, telephony, permissions, config, latencies, TestStep.Direction.DOWNLOAD);
    }

    public HostResolver(Context context, TaskContext telephony, PermissionHelper permissions, TestConfig config,
                        List<SpeedMeasurementResult.LatencyTestResult> latencies, TestStep.Direction direction) {
        this.context = context;
        this.telephony = telephony;
        this.permissions = permissions;
        this.config = config;
        this.latencies = latencies;
        this.selectionMode = ConnectionType.fromConfig(config.serverSelectionMethod);
        this.servers = direction == TestStep.Direction.DOWNLOAD ? config.downloadServers : config.uploadServers;
    }

    /** Median latency of the latency server with this name, or -1 when not measured/failed. */
    public float latencyOf(String name) {
        if (latencies == null) return -1f;
        for (SpeedMeasurementResult.LatencyTestResult latency : latencies) {
            if (latency.endpoint != null && name.equals(latency.endpoint.name)) {
                List<Float> successes = new ArrayList<>();
                for (Float value : latency.results) {
                    if (value > 0) successes.add(value);
                }
                return successes.isEmpty() ? -1f : SpeedMeasurementResult.percentileMean(successes, 50);
            }
        }
        return -1f;
    }

    public String selectByLatency(List<Endpoint> servers) {
        int threshold = config.latencyThreshold(networkType());
        String best = INVALID;
        float bestLatency = Float.MAX_VALUE;
        for (Endpoint server : servers) {
            float latency = latencyOf(server.name);
            if (latency > 0 && latency < threshold && latency < bestLatency) {
                best = server.name;
                bestLatency = latency;
            }
        }
        return best;
    }

    public String selectFallback(List<Endpoint> servers) {
        if (servers.isEmpty()) return INVALID;
        String best = servers.get(0).name;
        float bestLatency = Float.MAX_VALUE;
        for (Endpoint server : servers) {
            float latency = latencyOf(server.name);
            if (latency > 0 && latency < bestLatency) {
                best = server.name;
                bestLatency = latency;
            }
        }
        return best;
    }

    /** The endpoint URL of the named server ("" when there is none). */
    public String buildUrl(String name, TestStep.Direction direction) {
        for (Endpoint server : servers) {
            if (server.name.equals(name)) return server.url;
        }
        return "";
    }

    /** Mobile network type (TelephonyManager.NETWORK_TYPE_*), 0 when unknown or not allowed. */
    public int networkType() {
        try {
            List<TelephonyManager> managers = telephony.getTelephonyManagers(context);
            return managers.isEmpty() ? 0 : managers.get(0).getNetworkType();
        } catch (Exception e) {
            return 0;
        }
    }
}
