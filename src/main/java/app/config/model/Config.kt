/*
 * Top-level configuration record that bundles identifiers, a hash, a cohort and a measurement
 * config; defaultConfig builds a placeholder whose numeric ids are -1 and whose strings are empty.
 */
package app.config.model

data class Config(
    @JvmField val lastModifiedAt: String,
    @JvmField val metaId: Int,
    @JvmField val configId: Int,
    @JvmField val configHash: String,
    @JvmField val cohortId: String,
    @JvmField val measurementConfig: MeasurementConfig
) {
    companion object {
        /**
         * Callable from Java as a static method; each sub-config is built from its own defaults,
         * and the list argument is empty.
         */
        @JvmStatic
        fun defaultConfig(): Config =
            Config(
                "",
                -1,
                -1,
                "",
                "",
                MeasurementConfig(
                    BackgroundConfig(),
                    TaskConfig(),
                    emptyList(),
                    LocationConfig(),
                    UdpConfig(),
                    SpeedTestConfig(),
                    VideoConfig(),
                    ReflectionConfig(),
                    TracerouteConfig()
                )
            )
    }
}
