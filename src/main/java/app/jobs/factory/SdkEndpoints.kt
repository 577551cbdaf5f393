package app.jobs.factory

import app.core.storage.prefs.KeyValueStore
import app.storage.SecretProvider

/**
 * The SDK's servers: the api (config) and data (results) endpoints of the API secret. A test
 * setting "endpoint_override" in the SDK settings replaces both, to point the SDK at a stand-in.
 */
class SdkEndpoints(private val secrets: SecretProvider, private val settings: KeyValueStore) {

    private fun override(): String? = settings.getString("endpoint_override", null)?.takeIf { it.isNotEmpty() }

    fun apiEndpoint(): String? = override() ?: secrets.getCredentials()?.apiEndpoint

    /** The task's own data endpoint when it has one, else the SDK's. */
    fun dataEndpoint(taskEndpoint: String?): String? =
        override() ?: taskEndpoint?.takeIf { it.isNotEmpty() } ?: secrets.getCredentials()?.dataEndpoint
}
