package app.core.storage.prefs

import android.content.SharedPreferences

/**
 * Key-value store of the task SDK, kept in its own shared preferences file.
 */
class KeyValueStore(private val prefs: SharedPreferences) {

    fun getBoolean(key: String, default: Boolean): Boolean = prefs.getBoolean(key, default)

    fun getString(key: String, default: String?): String? = prefs.getString(key, default)

    fun getLong(key: String, default: Long): Long = prefs.getLong(key, default)

    fun putLong(key: String, value: Long) {
        prefs.edit().putLong(key, value).apply()
    }

    fun store(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }

    fun store(key: String, value: String?) {
        prefs.edit().putString(key, value).apply()
    }

    fun store(key: String, value: Long) {
        prefs.edit().putLong(key, value).apply()
    }

    fun remove(key: String) {
        prefs.edit().remove(key).apply()
    }

    fun contains(key: String): Boolean = prefs.contains(key)
}
