package app.config.model

/**
 * Only probability is required; the string fields may be null.
 */
data class VideoConfigItem(
    val probability: Int,
    val quality: String?,
    val resource: String?,
    val routine: String?
)
