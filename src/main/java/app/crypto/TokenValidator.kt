package app.crypto

import app.core.logging.Logger
import app.config.model.ApiSecret
import java.nio.charset.Charset

/**
 * Checks whether a token consists of the expected number of '&'-separated parts.
 */
class TokenValidator(val codec: BinaryTextCodec, val cipher: AesCipher)
{
    lateinit var logger: Logger
    val charset: Charset = Charset.forName("UTF-8")

    fun isWellFormed(token: String?): Boolean = token != null && token.split("&").size == 8

    /**
     * Stores the secret as eight '&'-separated parts: a format marker and the seven fields, each
     * Base64-encoded (an empty part stands for a missing field).
     */
    fun encode(secret: ApiSecret): String =
        listOf("v1", secret.hmac, secret.id, secret.secret, secret.code, secret.sentryUrl,
            secret.apiEndpoint, secret.dataEndpoint)
            .joinToString("&") { part -> part?.let { codec.encode(it.toByteArray(charset)) } ?: "" }

    /** Reads a secret written by encode. */
    fun decode(token: String): ApiSecret {
        val parts = token.split("&").drop(1).map { part ->
            if (part.isEmpty()) null else String(codec.decode(part), charset)
        }
        return ApiSecret(parts[0], parts[1], parts[2], parts[3], parts[4], parts[5], parts[6])
    }
}
