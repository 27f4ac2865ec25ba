/*
 * A resumed lifecycle and a back dispatcher of its own, for the screen in inspection mode, where the
 * host provides neither.
 */
package app.regulation.ui

import androidx.activity.OnBackPressedDispatcher
import androidx.activity.OnBackPressedDispatcherOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry

class PaymentLifecycleOwner : OnBackPressedDispatcherOwner {

    private val registry = LifecycleRegistry.createUnsafe(this).apply { currentState = Lifecycle.State.RESUMED }

    override val lifecycle: Lifecycle get() = registry

    override val onBackPressedDispatcher = OnBackPressedDispatcher()
}
