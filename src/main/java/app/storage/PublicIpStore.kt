package app.storage

import app.core.storage.prefs.KeyValueStore
import java.net.HttpURLConnection
import java.net.NetworkInterface
import java.net.URL

/**
 * The device's IP addresses for the public IP job: the key is the public address the config's
 * IP lookup server sees, the token the device's own (non-loopback) addresses. Each address is
 * stored with the time it was seen.
 */
class PublicIpStore(private val settings: SettingsStore, private val store: KeyValueStore) : PreferenceStore {

    override fun getKey(): String? {
        val url = settings.getConfig().ipLookupUrl ?: return null
        return try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = 5000
            connection.readTimeout = 5000
            try {
                if (connection.responseCode != 200) null
                else connection.inputStream.use { String(it.readBytes(), Charsets.UTF_8).trim() }
            } finally {
                connection.disconnect()
            }
        } catch (e: java.io.IOException) {
            null
        }
    }

    override fun getToken(): String? = try {
        NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
            .flatMap { it.inetAddresses.toList() }
            .filter { !it.isLoopbackAddress }
            .joinToString(",") { it.hostAddress.orEmpty().substringBefore('%') }
    } catch (e: java.net.SocketException) {
        null
    }

    override fun putLong(key: String, timestamp: Long) {
        store.putLong("public_ip_seen_$key", timestamp)
        store.store("public_ip", key)
    }

    override fun clear() {
        store.getString("public_ip", null)?.let { store.remove("public_ip_seen_$it") }
        store.remove("public_ip")
    }
}
