/*
 * Probes MessageDigest providers by name and returns an instance for the first name that
 * isAlgorithmSupported accepts. The probe and the final pick each call getInstance separately, so
 * the probe's instance is discarded.
 */
package app.crypto

import app.connectivity.HmacSigner
import app.core.logging.Logger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * Selects the first available digest algorithm among MD5, MD2, SHA-512 and SHA-256.
 */
internal class DigestSelector(val settings: HmacSigner,
                     val logger: Logger) {

    /** Returns the first supported digest algorithm in the order MD5, MD2, SHA-512, SHA-256 **/
    @Throws(NoSuchAlgorithmException::class)
    fun selectDigest(): MessageDigest = when
    {
        isAlgorithmSupported("MD5") -> MessageDigest.getInstance("MD5")
        isAlgorithmSupported("MD2") -> MessageDigest.getInstance("MD2")
        isAlgorithmSupported("SHA-512") -> MessageDigest.getInstance("SHA-512")
        isAlgorithmSupported("SHA-256") -> MessageDigest.getInstance("SHA-256")
        else -> throw NoSuchAlgorithmException()
    }

    /** Checks if a given digest algorithm is supported by the Platform **/
    fun isAlgorithmSupported(name: String): Boolean = try
    {
        // getInstance either returns an instance or throws, so this is true exactly when the name
        // resolves; only NoSuchAlgorithmException is caught.
        MessageDigest.getInstance(name) != null
    }
    catch (e: NoSuchAlgorithmException)
    {
        false
    }
}
