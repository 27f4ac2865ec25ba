/*
 * Posts a request body to the backend and reads the JSON answer into a class. A non-2xx answer
 * becomes a GatewayError whose message is the answer's body (callers may parse it); a failed
 * connection becomes a CONNECTION_ERROR. With logging on, requests and answers are logged with the
 * values of the sensitive keys masked.
 */
package app.network

import app.error.GatewayError
import app.error.GatewayErrorType
import app.json.JsonMappers
import app.log.Logger
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object BackendClient {

    private const val TAG = "BackendClient"
    private const val TIMEOUT_MILLIS = 30_000
    private const val MASK = "***"

    suspend fun <T> executePostRequest(
        url: String,
        clazz: Class<T>,
        data: String,
        headers: Map<String, String>,
        objectMapper: ObjectMapper = JsonMappers.objectMapper(),
        sensitiveKeys: Set<String> = emptySet(),
    ): T = withContext(Dispatchers.IO) {
        Logger.log(TAG, "POST $url ${mask(data, sensitiveKeys)}")
        val (code, body) = try {
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = "POST"
                connection.connectTimeout = TIMEOUT_MILLIS
                connection.readTimeout = TIMEOUT_MILLIS
                connection.doOutput = true
                headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
                connection.outputStream.use { it.write(data.toByteArray(Charsets.UTF_8)) }
                val code = connection.responseCode
                val stream = if (code in 200..299) connection.inputStream else connection.errorStream
                code to (stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: "")
            } finally {
                connection.disconnect()
            }
        } catch (e: IOException) {
            throw GatewayError(GatewayErrorType.CONNECTION_ERROR, e)
        }
        Logger.log(TAG, "$code $url ${mask(body, sensitiveKeys)}")
        when {
            code == HttpURLConnection.HTTP_UNAUTHORIZED ->
                throw GatewayError(GatewayErrorType.EXPIRED_TOKEN_ERROR, Throwable(body))
            code !in 200..299 ->
                throw GatewayError(GatewayErrorType.CONNECTION_ERROR, Throwable(body))
        }
        try {
            objectMapper.readValue(body, clazz)
        } catch (e: IOException) {
            throw GatewayError(GatewayErrorType.CONNECTION_ERROR, e)
        }
    }

    /**
     * The text with the values of the given keys replaced: JSON bodies at any depth, form bodies
     * ("a=1&b=2") by key. Only computed while logging is on.
     */
    private fun mask(text: String, keys: Set<String>): String {
        if (!Logger.enabled.get() || keys.isEmpty()) return text
        return try {
            val tree = JsonMappers.objectMapper().readTree(text)
            if (tree is ObjectNode) maskNode(tree, keys).toString() else maskForm(text, keys)
        } catch (e: IOException) {
            maskForm(text, keys)
        }
    }

    private fun maskNode(node: JsonNode, keys: Set<String>): JsonNode {
        if (node is ObjectNode) {
            node.fieldNames().asSequence().toList().forEach { name ->
                if (name in keys) node.put(name, MASK) else maskNode(node.get(name), keys)
            }
        } else if (node.isArray) {
            node.forEach { maskNode(it, keys) }
        }
        return node
    }

    private fun maskForm(text: String, keys: Set<String>): String =
        text.split("&").joinToString("&") { pair ->
            val name = pair.substringBefore("=")
            if (name in keys) "$name=$MASK" else pair
        }
}
