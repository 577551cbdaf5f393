package app.config.model

/**
 * Every field is nullable, so each may be missing.
 */
data class ApiSecret(
    val hmac: String?,
    val id: String?,
    val secret: String?,
    val code: String?,
    val sentryUrl: String?,
    val apiEndpoint: String?,
    val dataEndpoint: String?
)
