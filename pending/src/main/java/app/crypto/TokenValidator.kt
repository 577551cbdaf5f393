package app.crypto

import app.core.logging.Logger
import java.nio.charset.Charset

/**
 * Checks whether a token consists of the expected number of '&'-separated parts.
 */
class TokenValidator(val codec: BinaryTextCodec, val cipher: AesCipher)
{
    lateinit var logger: Logger
    val charset: Charset = Charset.forName("UTF-8")

    fun isWellFormed(token: String): Boolean = token.split("&").size == 8
}
