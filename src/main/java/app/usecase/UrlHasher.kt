/*
 * Hashes a URL into a file-name-safe key (SHA-256, lowercase hex) for the image caches.
 */
package app.usecase

import java.security.MessageDigest

object UrlHasher {

    fun hash(url: String): String =
        MessageDigest.getInstance("SHA-256")
            .digest(url.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
}
