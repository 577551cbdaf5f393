/*
 * Holds nullable credentials and endpoint addresses as one immutable value, and any field may be
 * absent.
 */
package app.config.model

data class ApiSecret(
    @JvmField val hmac: String?,
    @JvmField val id: String?,
    @JvmField val secret: String?,
    @JvmField val code: String?,
    @JvmField val sentryUrl: String?,
    @JvmField val apiEndpoint: String?,
    @JvmField val dataEndpoint: String?
)
