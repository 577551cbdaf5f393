/*
 * Wraps one nullable JSONObject that defaults to a new empty object rather than null.
 */
package app.config.model

import org.json.JSONObject

data class ReflectionConfig(
    @JvmField val reflection : JSONObject? = JSONObject()
)
