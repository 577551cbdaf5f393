package app.jobs.factory

import android.content.Context
import app.cache.store.TaskContext
import app.core.logging.Logger
import app.storage.SettingsStore
import app.storage.TimestampFormatter
import app.talravan.result.TracerouteResult
import org.json.JSONArray
import org.json.JSONObject
import task.TaskMarker
import java.net.InetAddress
import java.util.concurrent.TimeUnit

/**
 * The traceroute job: hop by hop (rising TTL) to one endpoint of the config's traceroute section,
 * with the system ping tool (the tracerouteLibrary); reports each hop's address and round trip.
 */
class TracerouteJob(
    private val context: Context,
    private val dateTime: TimestampFormatter,
    private val config: SettingsStore,
    private val library: PingTraceroute,
    eventRecorder: Any?,
    telephonyManagerProvider: Any?,
    systemStatus: Any?,
    telephony: TaskContext,
    private val logger: Logger,
    marker: TaskMarker
) : BaseJob(marker, MediationType.TRACEROUTE) {

    /** One ping with a TTL: the address that answered (or null) and the round trip in ms. */
    class PingTraceroute {
        fun probe(ip: String, ttl: Int, waitMs: Long): Pair<String?, Long> {
            val started = System.nanoTime()
            val process = ProcessBuilder("ping", "-n", "-c", "1", "-t", ttl.toString(),
                "-W", maxOf(1L, waitMs / 1000).toString(), ip).redirectErrorStream(true).start()
            val output = process.inputStream.bufferedReader().readText()
            process.waitFor(waitMs + 1000, TimeUnit.MILLISECONDS)
            val from = Regex("[Ff]rom ([0-9a-fA-F.:]+)").find(output)?.groupValues?.get(1)?.trimEnd(':')
            return from to TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - started)
        }
    }

    override fun start(timestamp: Long, message: String, tag: String, persistent: Boolean) {
        super.start(timestamp, message, tag, persistent)
        val trace = config.getState().tracerouteConfig
        val endpoint = trace.endpoints.orEmpty().randomOrNull() ?: return fail("No traceroute endpoint")
        val started = dateTime.now()
        val hops = JSONArray()
        val events = JSONArray()
        val ip = try {
            InetAddress.getByName(endpoint).hostAddress
        } catch (e: java.io.IOException) {
            events.put(JSONObject().put("EVENT", "DNS_FAILED").put("TIME", dateTime.now() - started))
            null
        }
        if (ip != null) {
            try {
                for (ttl in 1..trace.maxHops) {
                    val (from, rtt) = library.probe(ip, ttl, trace.maxWaitResponseMs)
                    hops.put(JSONObject().put("HOP", ttl).put("IP", from ?: "*").put("RTT", rtt))
                    if (from == ip) break
                }
            } catch (e: java.io.IOException) {
                logger.logError("Traceroute to $endpoint failed", e)
                events.put(JSONObject().put("EVENT", "PING_UNAVAILABLE").put("TIME", dateTime.now() - started))
            }
        }
        finish(
            TracerouteResult(
                getId(), dateTime.now(), name, mediationType.name, tag, dateTime.now() - started,
                hops, events, endpoint, ip
            )
        )
    }
}
