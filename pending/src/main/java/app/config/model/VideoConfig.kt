package app.config.model

/**
 * Defaults keep 15 to 30 seconds buffered and run each test for 30000 ms.
 */
data class VideoConfig(
    val bufferForPlaybackAfterRebufferMs: Int = 4000,
    val bufferForPlaybackMs: Int = 4000,
    val maxBufferMs: Int = 30000,
    val minBufferMs: Int = 15000,
    val testLength: Long = 30000,
    val useExoPlayerThreading: Boolean = false,
    val tests: List<VideoConfigItem>? = emptyList() // Nullable, can be a null list or an empty list
)
