package app.secrets

import app.config.model.ApiSecret
import app.core.reporting.ErrorReporter as Logger
import app.crypto.AesCipher
import app.crypto.TokenValidator
import org.json.JSONObject
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

/**
 * Used to prepare runtime references to encrypted values contained in our config.
 *
 * @param stringDecryptor - Class which is used to decode the secrets encoded in our config
 * @param codec - Class which is used to re-encode the secret using a generated key.
 *
 */
internal class SecretsInitialiser(
  private val stringDecryptor: AesCipher,
  private val codec: TokenValidator
) {
  lateinit var crashReporter: Logger

  data class InitialisedSecretsResult(
    @JvmField val encryptedApiSecrets: String?,
    @JvmField val apiSecret: ApiSecret?
  )

  /**
   * Initialises the encrypted API secret value if we have not done it already.
   *
   * @return The same encrypted string we passed in if it is already secured, else the secrets
   * re-encoded with a newly generated key, together with the decoded API secret.
   */
  fun initialise(encryptedApiSecrets: String?): InitialisedSecretsResult {
    /**
     * The secret is decoded first because the re-encoding step needs it when the input is not yet
     * well formed.
     */
    val apiSecret = decodeApiSecret(encryptedApiSecrets)
    return InitialisedSecretsResult(
      encryptedApiSecret(encryptedApiSecrets, apiSecret),
      apiSecret
    )
  }

  /*
   * Decodes our API secrets, whether the value is encoded with our app instance key or not.
   */
  private fun decodeApiSecret(encryptedApiSecrets: String?): ApiSecret? {
    // A well-formed value is decoded with codec and returned as is; anything else, including null,
    // takes the stringDecryptor path.
    return if (codec.isWellFormed(encryptedApiSecrets)) {
      try {
        codec.decode(encryptedApiSecrets!!)
      } catch (e: Exception) {
        e.toString()
        // Only these crypto failures map to a null secret; any other exception is rethrown to the
        // caller.
        when (e) {
          is NoSuchPaddingException,
          is NoSuchAlgorithmException,
          is InvalidKeyException,
          is BadPaddingException,
          is InvalidAlgorithmParameterException,
          is IllegalBlockSizeException
          -> null
          else -> throw e
        }
      }
    } else {
      // Stays empty when decryption throws, so the empty check below yields null rather than
      // parsing.
      var encodedApiSecret: String = ""

      try {
        encodedApiSecret = stringDecryptor.decryptString(
          encryptedApiSecrets ?: "",
          "j70UUkwW+JEfWjpZJRWun8WQxLBoXVAR67p+D5zddDDJnK7qE0RlUbiJ079tWcKEqN39xeKw9Zmq+k8svN97Og=="
        )
      } catch (error: IllegalArgumentException) {
        // Must be assigned before initialise runs on this path, or the lateinit access throws.
        crashReporter.log("Secrets: Something went wrong with decoding ApiSecret: ${error.localizedMessage}")
      }

      if (encodedApiSecret.isNotEmpty()) {
        // getJSONObject and getString throw JSONException when a key is missing, so the whole
        // object must be present.
        val decodedApiSecret = JSONObject(encodedApiSecret)

        val clientSecrets = decodedApiSecret.getJSONObject("client")
        val endpoints = decodedApiSecret.getJSONObject("endpoints")
        val hmac = clientSecrets.getString("hmac")
        val id = clientSecrets.getString("id")
        val secret = clientSecrets.getString("secret")
        val code = clientSecrets.getString("code")
        val sentryUrl = clientSecrets.getString("sentryUrl")
        val apiEndpoint = endpoints.getString("api")
        val dataEndpoint = endpoints.getString("data")

        ApiSecret(hmac, id, secret, code, sentryUrl, apiEndpoint, dataEndpoint)
      } else null
    }
  }

  /*
   * Takes the decoded API secrets and returns them re-encoded with a newly generated key,
   * unless the passed-in value is already in that form
   */
  private fun encryptedApiSecret(encryptedApiSecrets: String?, decodedApiSecret: ApiSecret?): String? {
    var encoded: String? = encryptedApiSecrets
    // A value the codec already accepts is returned unchanged, so initialise can be called
    // repeatedly without re-encoding.
    if (!codec.isWellFormed(encryptedApiSecrets)) {
      // Null when decoding failed, so the caller gets no encrypted value to store.
      encoded = decodedApiSecret?.let { codec.encode(it) }
    }

    return encoded
  }
}
