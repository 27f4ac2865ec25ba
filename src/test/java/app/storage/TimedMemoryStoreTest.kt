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
        store.put("kept", "a", 300)
        store.put("dropped", "b", 300)
        Thread.sleep(200)
        store.renewKey("kept")
        Thread.sleep(200)
        store.removeExpired()
        assertEquals("a", store.entries["kept"])
        assertNull(store.entries["dropped"])
    }
}
