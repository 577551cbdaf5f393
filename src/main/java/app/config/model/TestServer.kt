/*
 * One test server entry with a nullable endpoint and name and a required Int id.
 */
package app.config.model

data class TestServer(
    @JvmField val endpoint: String?,
    @JvmField val name: String?,
    @JvmField val id: Int)
