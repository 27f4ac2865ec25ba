/*
 * The SDK's logger: writes to Android's log only while logging is enabled (AutopayConfig's
 * enableLogging).
 */
package app.log

import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean

object Logger {

    val enabled = AtomicBoolean(false)

    fun e(tag: String, message: String, throwable: Throwable? = null) {
        if (enabled.get()) Log.e(tag, message, throwable)
    }

    fun log(tag: String, message: String, throwable: Throwable? = null) {
        if (enabled.get()) Log.d(tag, message, throwable)
    }

    fun log(tag: String, throwable: Throwable) {
        log(tag, throwable.message.orEmpty(), throwable)
    }

    fun logException(tag: String, throwable: Throwable) {
        e(tag, throwable.message.orEmpty(), throwable)
    }
}
