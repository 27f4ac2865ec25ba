/*
 * Registry of the SDK's services (caches, repository, use cases), filled by Autopay.init and read
 * by name.
 */
package app.config

import java.util.concurrent.ConcurrentHashMap

object ServiceRegistry {

    val services: MutableMap<String, Any> = ConcurrentHashMap()
}
