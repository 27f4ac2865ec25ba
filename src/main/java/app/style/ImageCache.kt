/*
 * Bank icon cache: bytes in memory and files on disk, both named
 * "<cacheKeyPrefix>-<url hash>-<save time in millis>". The bank section sets cacheDir on first use.
 */
package app.style

import java.io.File

object ImageCache {
    var cacheDir: File? = null
    val memoryCache: MutableMap<String, ByteArray> = mutableMapOf()
}
