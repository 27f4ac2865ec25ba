/*
 * Load state of one item shown by the payment screens: nothing asked yet, loading, loaded (and
 * possibly waiting for the user), or failed. The value, when there is one, travels with the state.
 * The screens name it AmountState, UiState and ItemState, and its kinds LoadedState, SuccessState,
 * ActionRequiredStatus, LoadingState, ImageLoading and ErrorState.
 */
package state

import androidx.compose.runtime.Composable
import app.regulation.model.RegulationsUI
import eu.quarivia.pay.sdk.model.APCustomerFee

open class ItemState<out T>(open val value: T? = null) {

    /** Nothing requested yet. */
    object Idle : ItemState<Nothing>()

    /** A request is running. */
    class ImageLoading<out T> : ItemState<T>()

    /** Loaded; for a payment, the payment went through. */
    open class Collected<out T>(override val value: T) : ItemState<T>(value)

    /** Loaded, and the user has to act on it (accept regulations, see the fee, pay). */
    class ActionRequired<out T>(value: T) : Collected<T>(value)

    /** The request failed; the last value, if any, is kept. */
    class Failed<out T>(val error: Throwable, value: T? = null) : ItemState<T>(value)

    fun get(): T? = value

    fun getOrNull(): T? = value

    fun regulationsUi(): RegulationsUI? = value as? RegulationsUI

    fun customerFee(): APCustomerFee? = value as? APCustomerFee

    /** Draws the loaded value, a loading view for anything not yet loaded, or the error. */
    @Composable
    fun render(
        onSuccess: @Composable (T) -> Unit,
        onLoading: @Composable () -> Unit = {},
        onErrorRetry: @Composable (Throwable, T?) -> Unit = { _, _ -> },
    ) {
        when (this) {
            is Collected -> onSuccess(value)
            is Failed -> onErrorRetry(error, value)
            else -> onLoading()
        }
    }
}
