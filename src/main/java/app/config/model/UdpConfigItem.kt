/*
 * Carries the settings of one UDP test: local and remote ports, packet count and sizes, target
 * rate, echo factor, and an optional name and url.
 */
package app.config.model

data class UdpConfigItem(
    @JvmField val echoFactor: Int,
    @JvmField val localPort: Int,
    @JvmField val numberPacketsToSend: Int,
    @JvmField val packetHeaderSizeBytes: Int,
    @JvmField val payloadLengthBytes: Int,
    @JvmField val remotePort: Int,
    @JvmField val targetSendRateKbps: Int,
    @JvmField val testName: String?,
    @JvmField val url: String?
)
