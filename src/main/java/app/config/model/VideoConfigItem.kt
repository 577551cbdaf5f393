/*
 * Holds one video test entry: an integer probability and optional quality, resource and routine
 * strings.
 */
package app.config.model

data class VideoConfigItem(
    @JvmField val probability: Int,
    @JvmField val quality: String?,
    @JvmField val resource: String?,
    @JvmField val routine: String?
)
