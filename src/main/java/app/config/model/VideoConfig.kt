package app.config.model

/**
 * Defaults keep 15 to 30 seconds buffered and run each test for 30000 ms.
 */
data class VideoConfig(
    @JvmField val bufferForPlaybackAfterRebufferMs: Int = 4000,
    @JvmField val bufferForPlaybackMs: Int = 4000,
    @JvmField val maxBufferMs: Int = 30000,
    @JvmField val minBufferMs: Int = 15000,
    @JvmField val testLength: Long = 30000,
    @JvmField val useExoPlayerThreading: Boolean = false,
    @JvmField val tests: List<VideoConfigItem>? = emptyList() // Nullable, can be a null list or an empty list
)
