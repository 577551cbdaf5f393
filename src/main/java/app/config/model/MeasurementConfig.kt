/*
 * Bundles nine sub-configurations, including a list of TaskItemConfig entries, into one immutable
 * value. No parameter has a default, so a caller must supply every part when constructing it.
 */
package app.config.model

data class MeasurementConfig(
    @JvmField val backgroundConfig : BackgroundConfig,
    @JvmField val taskConfig : TaskConfig,
    @JvmField val taskItemConfigs : List<TaskItemConfig>,
    @JvmField val locationConfig : LocationConfig,
    @JvmField val udpConfig : UdpConfig,
    @JvmField val speedTestConfig : SpeedTestConfig,
    @JvmField val videoConfig: VideoConfig,
    @JvmField val reflectionConfig: ReflectionConfig,
    @JvmField val tracerouteConfig : TracerouteConfig
)
