package app.config.model

/**
 * Every section is nullable, so a config may omit any section and callers must check each one
 * before use.
 */
data class MeasurementConfig(
    val backgroundConfig : BackgroundConfig?,
    val taskConfig : TaskConfig?,
    val taskItemConfigs : List<TaskItemConfig>?,
    val locationConfig : LocationConfig?,
    val udpConfig : UdpConfig?,
    val speedTestConfig : SpeedTestConfig?,
    val videoConfig: VideoConfig?,
    val reflectionConfig: ReflectionConfig?,
    val tracerouteConfig : TracerouteConfig?
)
