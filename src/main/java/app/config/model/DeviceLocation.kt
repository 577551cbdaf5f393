/*
 * Location fix record whose defaults describe an empty fix, which isLocated can detect.
 */
package app.config.model

data class DeviceLocation(
    @JvmField val latitude: Double = 0.0,
    @JvmField val longitude: Double = 0.0,
    @JvmField val provider: String? = "",
    @JvmField val elapsedRealTimeMillis: Long = 0,
    @JvmField val receiveTime: Long = 0,
    @JvmField val altitude: Double = 0.0,
    @JvmField val speed: Float = 0f,
    @JvmField val bearing: Float = 0f,
    @JvmField val accuracy: Float = 0f,
    @JvmField val satelliteCount: Int = 0,
    @JvmField val isFromMockProvider: Boolean = false
) {
    /**
     * All three values must be non-zero, so a fix at exactly latitude 0.0 counts as not located.
     */
    fun isLocated(): Boolean =
        latitude != 0.0 &&
        longitude != 0.0 &&
        receiveTime != 0L
}
