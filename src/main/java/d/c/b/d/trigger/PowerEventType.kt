package d.c.b.d.trigger

/**
 * The device and app events a task can wait for; the names are the trigger names of the task
 * config and of the stored trigger rows.
 */
enum class PowerEventType {
    SCREEN_ON,
    SCREEN_OFF,
    POWER_CONNECTED,
    POWER_DISCONNECTED,
    BATTERY_OK,
    BATTERY_LOW,
    ON_CALL,
    NOT_ON_CALL,
    CELLULAR_CONNECTED,
    CELLULAR_DISCONNECTED,
    WIFI_ON,
    WIFI_OFF,
    WIFI_CONNECTED,
    WIFI_DISCONNECTED,
    DEVICE_BOOT,
    DEVICE_SHUTDOWN,
    LOCATION_HAS_IMPROVED,
    LOCATION_EXPIRED,
    LOCATION_ENABLED_MANDATORY,
    LOCATION_DISABLED_MANDATORY,
    LOCATION_ENABLED_OPTIONAL,
    LOCATION_DISABLED_OPTIONAL,
    APP_FOREGROUND,
    APP_BACKGROUND,
    APP_LIFECYCLE,
    TWO_G_CONNECTED,
    NOT_TWO_G_CONNECTED,
    THREE_G_CONNECTED,
    NOT_THREE_G_CONNECTED,
    FOUR_G_CONNECTED,
    NOT_FOUR_G_CONNECTED,
    FIVE_G_CONNECTED,
    NOT_FIVE_G_CONNECTED,
    FIVE_G_AVAILABLE;

    companion object {
        /** Unknown names give null. */
        @JvmStatic
        fun fromName(name: String?): PowerEventType? =
            values().firstOrNull { it.name.equals(name, ignoreCase = true) }
    }
}
