/*
 * In-memory key-value store whose entries expire after the lifetime they were put with. Reading
 * code calls removeExpired first; renewKey restarts an entry's lifetime.
 */
package app.storage

import java.util.concurrent.ConcurrentHashMap

class TimedMemoryStore {

    /** The stored values by key; expired ones stay until removeExpired runs. */
    val entries: MutableMap<String, Any> = ConcurrentHashMap()

    private val lifetimes = ConcurrentHashMap<String, Long>()
    private val expiries = ConcurrentHashMap<String, Long>()

    fun put(key: String, value: Any, lifetimeMillis: Long) {
        entries[key] = value
        lifetimes[key] = lifetimeMillis
        expiries[key] = System.currentTimeMillis() + lifetimeMillis
    }

    /** Gives the entry its full lifetime again, counted from now; does nothing for a missing key. */
    fun renewKey(key: String) {
        val lifetime = lifetimes[key] ?: return
        expiries[key] = System.currentTimeMillis() + lifetime
    }

    fun removeExpired() {
        val now = System.currentTimeMillis()
        expiries.entries.filter { it.value <= now }.forEach { (key, _) ->
            entries.remove(key)
            lifetimes.remove(key)
            expiries.remove(key)
        }
    }

    fun clear() {
        entries.clear()
        lifetimes.clear()
        expiries.clear()
    }
}
