package app.config.model

/**
 * Every field defaults to zero or empty, so a default-constructed instance reports not located.
 */
data class DeviceLocation(
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val provider: String? = "",
    val elapsedRealTimeMillis: Long = 0,
    val receiveTime: Long = 0,
    val altitude: Double = 0.0,
    val speed: Float = 0f,
    val bearing: Float = 0f,
    val accuracy: Float = 0f,
    val satelliteCount: Int = 0,
    val isFromMockProvider: Boolean = false
) {
    /**
     * Treats any exactly-zero latitude or longitude as unlocated, so real fixes on the equator or
     * prime meridian also count as not located; an unset receive time does too.
     */
    fun isLocated(): Boolean =
        latitude != 0.0 &&
        longitude != 0.0 &&
        receiveTime != 0L
}
