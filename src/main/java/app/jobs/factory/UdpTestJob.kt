package app.jobs.factory

import android.content.Context
import android.net.ConnectivityManager
import app.cache.store.NetworkMonitor
import app.cache.store.TaskContext
import app.core.logging.Logger
import app.measurement.MeasurementInstruction
import app.measurement.MeasurementType
import app.network.DefaultTaskRunner
import app.permission.PermissionHelper
import app.sdk.measure.core.base.net.udp.UdpTest
import app.storage.SettingsStore
import app.storage.TimestampFormatter
import app.talravan.result.UdpResult
import app.telemetry.storage.TelephonyAccess
import app.util2.appContext
import app.telemetry.storage.DeviceState
import d.c.a.n.udptest.UdpMeasurement
import org.json.JSONObject
import sdk.core.engine.common.api.test.udp.UdpCore
import task.TaskMarker

/**
 * The UDP job: one test of the config's UDP section, picked at random, run by the UDP engine
 * (packets sent at the target rate to the echo server, echoes timed).
 */
class UdpTestJob(
    private val context: Context,
    private val config: SettingsStore,
    tests: Any?,
    private val dateTime: TimestampFormatter,
    systemStatus: Any?,
    private val telephony: TaskContext,
    private val logger: Logger,
    marker: TaskMarker
) : BaseJob(marker, MediationType.UDP) {

    override fun start(timestamp: Long, message: String, tag: String, persistent: Boolean) {
        super.start(timestamp, message, tag, persistent)
        val udp = config.getState().udpConfig
        val item = udp.udpConfigItems.orEmpty().randomOrNull() ?: return fail("No UDP test in the config")
        if (appContext == null) DeviceState.setContext(context)
        val test = UdpTest(
            JSONObject()
                .put("test_name", item.testName).put("host", item.url)
                .put("remote_port", item.remotePort).put("local_port", item.localPort)
                .put("packet_count", item.numberPacketsToSend).put("payload_size", item.payloadLengthBytes)
                .put("target_send_kbps", item.targetSendRateKbps).put("echo_factor", item.echoFactor),
            udp.packetSendingOffsetEnabled
        )
        val started = dateTime.now()
        val manager = (telephony as? TelephonyAccess)?.getDefaultManager(context)
            ?: telephony.getTelephonyManagers(context).firstOrNull()
        val measurement = UdpMeasurement(
            UdpCore(
                DefaultTaskRunner(manager),
                NetworkMonitor(
                    PermissionHelper.PermissionRegistry.INSTANCE,
                    context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                ),
                test
            )
        )
        measurement.perform(MeasurementInstruction(mediationType.name, MeasurementType.UDP, false))
        val r = measurement.result.udpResult ?: return fail("UDP test gave no result")
        logger.log("UDP test ${r.testName} to ${r.host} finished")
        finish(
            UdpResult(
                getId(), dateTime.now(), name, mediationType.name, tag, dateTime.now() - started,
                r.testName, r.echoFactor.toDouble(), r.payloadSize, r.packetsSent, r.targetSendKbps,
                r.host, r.ip, r.sentTimes, r.receivedTimes, r.networkChanged, r.events
            )
        )
    }
}
