/*
 * Implements the SDK's regulations cache on a TimedMemoryStore, keying each entry by gateway,
 * service and language joined into one string.
 */
package app.storage

import app.model.RegulationsList
import eu.quarivia.pay.sdk.domain.repository.RegulationsCache

/**
 * Regulations cache backed by a timed in-memory store
 */
object TimedRegulationsCache : RegulationsCache {

    val store = TimedMemoryStore()

    override fun get(
        gatewayId: String,
        serviceId: String,
        language: String
    ): RegulationsList? {
        val key = gatewayId + serviceId + language
        // Expired entries are purged before the lookup, so the read sees the store after expiry.
        store.removeExpired()
        store.renewKey(key)
        return store.entries[key] as RegulationsList?
    }

    override fun put(
        gatewayId: String,
        serviceId: String,
        language: String,
        value: RegulationsList
    ) {
        val key = gatewayId + serviceId + language
        // Lifetime passed is 15 * 60 * 1000 = 900,000.
        store.put(key, value, 15 * 60 * 1000L)
    }

    override fun clear() {
        store.clear()
    }
}
