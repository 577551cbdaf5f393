/*
 * Converts bytes to and from Base64 text with Android's NO_WRAP flag, so output has no line
 * breaks.
 */
package app.crypto

import android.util.Base64

class Base64Codec : BinaryTextCodec {

    override fun encode(bytes: ByteArray): String
    {
        return Base64.encodeToString(bytes, Base64.NO_WRAP)
    }

    override fun decode(data: String): ByteArray
    {
        return Base64.decode(data, Base64.NO_WRAP)
    }
}
