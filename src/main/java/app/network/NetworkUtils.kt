/*
 * Header sets of the backend requests. Each is built when read, so it carries the authorization
 * header of the token current at that moment.
 */
package app.network

import app.auth.AuthHeaderStore

object NetworkUtils {

    private const val CONTENT_TYPE = "Content-Type"
    private const val ACCEPT = "Accept"
    private const val JSON = "application/json"

    val jsonHeaders: Map<String, String>
        get() = withAuth(CONTENT_TYPE to "$JSON; charset=UTF-8", ACCEPT to JSON)

    val formUrlEncodedHeaders: Map<String, String>
        get() = withAuth(CONTENT_TYPE to "application/x-www-form-urlencoded; charset=UTF-8", ACCEPT to JSON)

    val transactionStatusHeaders: Map<String, String>
        get() = withAuth(CONTENT_TYPE to "$JSON; charset=UTF-8", ACCEPT to JSON, "Cache-Control" to "no-cache")

    val widgetHeaders: Map<String, String>
        get() = withAuth(CONTENT_TYPE to "$JSON; charset=UTF-8", ACCEPT to JSON, "X-Requested-With" to "widget")

    private fun withAuth(vararg headers: Pair<String, String>): Map<String, String> {
        val auth = AuthHeaderStore.headerValue
        return if (auth == null) mapOf(*headers) else mapOf(*headers, AuthHeaderStore.HEADER_NAME to auth)
    }
}
