/*
 * Signs bytes with HMAC-SHA256 under a hex-encoded key and returns the digest as uppercase hex, or
 * an empty string after logging if the algorithm or key is rejected.
 */
package app.connectivity

import app.core.fromHexString
import app.core.logging.Logger
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.Locale
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

internal class HmacSigner(
    val logger: Logger
) {

    fun computeHmac(secret: String, bytes: ByteArray): String {
        var hashBytes = ""
        try {
            val decodedKey = secret.fromHexString()
            val signingKey = SecretKeySpec(decodedKey, "HmacSHA256")
            val mac = Mac.getInstance("HmacSHA256")
            mac.init(signingKey)
            // Unsigned bytes keep values in 0..255, so byte -1 prints as ff, and padding turns
            // 0x0A into 0a, giving 64 characters for the 32-byte digest.
            val hex = mac.doFinal(bytes).asUByteArray().joinToString("") { it.toString(16).padStart(2, '0') }
            hashBytes = String(hex.toCharArray()).uppercase(Locale.getDefault())
        } catch (e: NoSuchAlgorithmException) {
            logger.log("getDummyHmac() NoSuchAlgorithmException : $e")
        } catch (e: InvalidKeyException) {
            logger.log("getDummyHmac() InvalidKeyException : $e")
        }
        return hashBytes
    }
}
