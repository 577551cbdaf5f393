package app.core

/**
 * Formats one byte as two lowercase hex digits, for example 10 becomes "0a" and 255 becomes "ff".
 */
object HexPadFunction : (UByte) -> String {
    override fun invoke(byte: UByte): String =
        byte.toString(16).padStart(2, '0')
}

/** Reads a string of hex digit pairs as bytes, for example "0aff" gives [10, -1]. */
fun String.fromHexString(): ByteArray = ByteArray(length / 2) { substring(it * 2, it * 2 + 2).toInt(16).toByte() }
