/*
 * Keeps the encrypted API secret in the key-value store and its initialised ApiSecret in memory,
 * rebuilding the in-memory value from the stored string on first request.
 */
package app.storage

import app.core.storage.prefs.KeyValueStore
import app.secrets.SecretsInitialiser
import app.config.model.ApiSecret

class SecretProvider internal constructor(
    private val prefs: KeyValueStore,
    private val configStore: SecretsInitialiser
) {
    private var cachedCredentials: ApiSecret? = null

    /**
     * On a cache miss, reads the stored string and initialises it; a null result stays uncached,
     * so later calls try again.
     */
    fun getCredentials() = cachedCredentials
        ?: getSecret()
            ?.let { configStore.initialise(encryptedApiSecrets = it).apiSecret }
            .also { cachedCredentials = it }

    fun getSecret(): String? = prefs.getString(
        key = "sdk_secret",
        default = null
    )

    internal fun saveCredentials(result: SecretsInitialiser.InitialisedSecretsResult) {
        val encrypted = result.encryptedApiSecrets

        if (encrypted != null && result.apiSecret != null) {
            // Skips the write when the stored string already matches.
            if (getSecret() != encrypted) {
                prefs.store(key = "sdk_secret", value = encrypted)
            }

            cachedCredentials = result.apiSecret
        }
    }
}
