/*
 * Downloads the bytes at a URL (gateway icons) on the IO dispatcher; a non-2xx answer or a failed
 * connection becomes a CONNECTION_ERROR.
 */
package app.image

import app.error.GatewayError
import app.error.GatewayErrorType
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ImageDownloader {

    private const val TIMEOUT_MILLIS = 30_000

    /**
     * Runs on the IO dispatcher because HttpURLConnection blocks while it connects and reads.
     */
    suspend fun download(url: String): ByteArray = withContext(Dispatchers.IO) {
        try {
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                connection.connectTimeout = TIMEOUT_MILLIS
                connection.readTimeout = TIMEOUT_MILLIS
                // Reading responseCode sends the request, so both timeouts must be set before this
                // line.
                val code = connection.responseCode
                if (code !in 200..299) {
                    // GatewayError is not an IOException, so it passes the outer catch unchanged;
                    // for example, code 404 with message Not Found gives "404 Not Found" followed
                    // by the URL.
                    throw GatewayError(GatewayErrorType.CONNECTION_ERROR, Throwable("$code ${connection.responseMessage} $url"))
                }
                connection.inputStream.use { it.readBytes() }
            } finally {
                connection.disconnect()
            }
        } catch (e: IOException) {
            // Timeouts and a malformed URL are IOExceptions as well, so they also end up as
            // CONNECTION_ERROR.
            throw GatewayError(GatewayErrorType.CONNECTION_ERROR, e)
        }
    }
}
