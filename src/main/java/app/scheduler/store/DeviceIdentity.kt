package app.scheduler.store

import app.core.storage.prefs.KeyValueStore
import kotlin.random.Random

/**
 * The device id of the task SDK: a 13-digit creation time in milliseconds followed by random
 * digits, created once and kept under "DEVICE_ID_TIME".
 */
class DeviceIdentity(@JvmField val keyValueStore: KeyValueStore) {
    @Synchronized
    fun getDeviceId(): String {
        keyValueStore.getString("DEVICE_ID_TIME", null)?.let { return it }
        val id = "%013d%06d".format(System.currentTimeMillis(), Random.nextInt(1_000_000))
        keyValueStore.store("DEVICE_ID_TIME", id)
        return id
    }
}
