package app.jobs.factory

/**
 * The job types of the task SDK, in the order JobFactory.createJob builds them.
 */
enum class MediationType {
    UPDATE_CONFIG,
    CORE,
    DEVICE_INFO,
    LATENCY,
    DOWNLOAD_SPEED,
    UPLOAD_SPEED,
    SEND_RESULTS,
    SEND_DAILY_RESULTS,
    SCHEDULER_INFO,
    WAIT_FOR_SCHEDULER,
    SCHEDULER_INFO_ON_START,
    UDP,
    VIDEO,
    PUBLIC_IP,
    DEVICE_INSTALLATION,
    TRACEROUTE,
    REFLECTION;

    companion object {
        /** Job names in the config match the constant names, ignoring case; unknown names give null. */
        @JvmStatic
        fun find(name: String?): MediationType? =
            values().firstOrNull { it.name.equals(name, ignoreCase = true) }

        @JvmStatic
        fun fromName(name: String?): MediationType? = find(name)

        @JvmStatic
        fun fromType(type: String?): MediationType? = find(type)
    }
}
