/*
 * Packs an ApiSecret into an '&'-joined token and unpacks it. The first part is a codec-encoded
 * 16-byte random key, and each later part is one field encrypted with AesCipher under that key,
 * then codec-encoded. isWellFormed only counts parts and decodes nothing.
 */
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

    /**
     * Null yields false, and any token with exactly seven '&' separators passes even if its parts
     * are empty.
     */
    fun isWellFormed(token: String?): Boolean = token != null && token.split("&").size == 8

    /**
     * Re-encodes the secret with a newly generated key: eight '&'-separated parts, the key and the
     * seven fields each encrypted with it (an empty part stands for a missing field).
     */
    fun encode(secret: ApiSecret): String {
        val key = ByteArray(16).also { java.security.SecureRandom().nextBytes(it) }
        return (listOf(codec.encode(key)) + listOf(secret.hmac, secret.id, secret.secret, secret.code,
            secret.sentryUrl, secret.apiEndpoint, secret.dataEndpoint)
            .map { part -> part?.let { codec.encode(cipher.encrypt(key, it.toByteArray(charset))) } ?: "" })
            .joinToString("&")
    }

    /** Reads a secret written by encode. */
    fun decode(token: String): ApiSecret {
        val parts = token.split("&")
        val key = codec.decode(parts[0])
        // An empty part maps back to a null field, mirroring the empty string that encode writes
        // for a missing one.
        val fields = parts.drop(1).map { part ->
            if (part.isEmpty()) null else String(cipher.decrypt(key, codec.decode(part)), charset)
        }
        // Fewer than eight parts makes fields[6] or an earlier index throw
        // IndexOutOfBoundsException, and extra parts are ignored.
        return ApiSecret(fields[0], fields[1], fields[2], fields[3], fields[4], fields[5], fields[6])
    }
}
