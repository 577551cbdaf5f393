package app.core

/**
 * Formats one byte as two lowercase hex digits, for example 10 becomes "0a" and 255 becomes "ff".
 */
object HexPadFunction : (UByte) -> String {
    override fun invoke(byte: UByte): String =
        byte.toString(16).padStart(2, '0')
}
