package app.config.model

/**
 * Offset sending is enabled by default; items may arrive null or empty.
 */
data class UdpConfig(
    @JvmField val udpConfigItems: List<UdpConfigItem>? = emptyList(), // Nullable, can be a null list or an empty list
    @JvmField val packetSendingOffsetEnabled: Boolean = true
)
