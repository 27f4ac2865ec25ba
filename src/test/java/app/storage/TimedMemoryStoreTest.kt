/*
 * The caches' store: entries expire after the lifetime put gave them, and renewKey extends it.
 */
package app.storage

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class TimedMemoryStoreTest {

    @Test
    fun entriesExpireUnlessRenewed() {
        val store = TimedMemoryStore()
        store.put("kept", "a", 500)
        store.put("dropped", "b", 500)
        // sleep never returns early, so both lifetimes have passed however slow the machine is;
        // removeExpired then runs right after renewKey, far inside kept's renewed 500 ms.
        Thread.sleep(600)
        store.renewKey("kept")
        store.removeExpired()
        assertEquals("a", store.entries["kept"])
        assertNull(store.entries["dropped"])
    }
}
