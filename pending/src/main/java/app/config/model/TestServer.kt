package app.config.model

/**
 * Endpoint and name may be null, while id is always required.
 */
data class TestServer(
    val endpoint: String?,
    val name: String?,
    val id: Int)
