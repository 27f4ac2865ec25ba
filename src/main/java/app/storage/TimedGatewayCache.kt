/*
 * Implements the SDK's gateway cache on a TimedMemoryStore, keying each entry by service id and
 * key string joined into one string.
 */
package app.storage

import eu.quarivia.pay.sdk.domain.repository.GatewayCache
import eu.quarivia.pay.sdk.model.APGateway

/**
 * Gateway cache backed by a timed in-memory store
 */
object TimedGatewayCache : GatewayCache {

    val store = TimedMemoryStore()

    @Suppress("UNCHECKED_CAST")
    override fun get(gatewayId: String, key: String): List<APGateway>? {
        val storeKey = gatewayId + key
        store.removeExpired()
        store.renewKey(storeKey)
        return store.entries[storeKey] as List<APGateway>?
    }

    override fun put(gatewayId: String, key: String, value: List<APGateway>) {
        store.put(gatewayId + key, value, 15 * 60 * 1000L)
    }

    override fun clear() {
        store.clear()
    }
}
