package app.jobs.factory

import app.connectivity.HmacSigner
import app.core.logging.Logger
import app.storage.SecretProvider
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.zip.GZIPOutputStream

/**
 * Sends job results: a gzip POST of their JSON with the client id and the HMAC of the body, as
 * the data server expects. Answers whether the server took them (HTTP 2xx).
 */
class ResultsUploader(private val secrets: SecretProvider, private val logger: Logger) {

    fun upload(url: String, json: String): Boolean {
        val body = ByteArrayOutputStream().also { out ->
            GZIPOutputStream(out).use { it.write(json.toByteArray(Charsets.UTF_8)) }
        }.toByteArray()
        val credentials = secrets.getCredentials()
        return try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            connection.setRequestProperty("Content-Type", "application/json")
            connection.setRequestProperty("Content-Encoding", "gzip")
            connection.setRequestProperty("Accept", "*/*")
            credentials?.id?.let { connection.setRequestProperty("X-CLIENT-ID", it) }
            credentials?.hmac?.let {
                connection.setRequestProperty("X-hmac", HmacSigner(logger).computeHmac(it, body))
                connection.setRequestProperty("X-hmac-version", "2")
            }
            connection.setFixedLengthStreamingMode(body.size)
            connection.outputStream.use { it.write(body) }
            val code = connection.responseCode
            connection.disconnect()
            code in 200..299
        } catch (e: java.io.IOException) {
            logger.logError("Results upload to $url failed", e)
            false
        }
    }
}
