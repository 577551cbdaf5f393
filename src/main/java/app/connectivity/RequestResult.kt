/*
 * Models a request's outcome as started, pending, success with response bytes, or an unknown error
 * with an optional cause and message.
 */
package app.connectivity

sealed class RequestResult {
    object Started : RequestResult()
    object Pending : RequestResult()
    data class Success(
        val data: ByteArray = byteArrayOf()
    ) : RequestResult() {
        /**
         * Arrays compare by reference by default, so equality and hashCode use content to treat
         * equal byte payloads as equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as Success
            return data.contentEquals(other.data)
        }

        override fun hashCode(): Int {
            return data.contentHashCode()
        }
    }

    data class UnknownError(
        val throwable: Throwable? = null,
        val message: String? = ""
    ) : RequestResult()
}
