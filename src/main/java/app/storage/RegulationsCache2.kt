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
object RegulationsCache2 : RegulationsCache {

    val impl = TimedMemoryStore()

    override fun get(
        gatewayId: String,
        serviceId: String,
        language: String
    ): RegulationsList? {
        val key = gatewayId + serviceId + language
        // Expired entries are purged before the lookup, so the read sees the store after expiry.
        impl.removeExpired()
        impl.renewKey(key)
        val v = impl.entries[key] as RegulationsList?
        return v
    }

    override fun put(
        gatewayId: String,
        serviceId: String,
        language: String,
        value: RegulationsList
    ) {
        val key = gatewayId + serviceId + language
        // Lifetime passed is 15 * 60 * 1000 = 900,000.
        impl.put(key, value, 15 * 60 * 1000L)
    }

    override fun clear() {
        impl.clear()
    }
}
