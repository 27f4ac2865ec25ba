/*
 * Holds the authorization token set by Autopay.init and Autopay.updateToken, and the header built
 * from it that every backend request carries.
 */
package app.auth

object AuthHeaderStore {

    const val HEADER_NAME = "Authorization"

    @Volatile
    var token: String? = null

    /** The header value, or null before a token is set. */
    val headerValue: String?
        get() = token?.let { "Bearer $it" }
}
