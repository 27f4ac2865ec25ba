/*
 * The gateway list screen's view model: scoped to the host's ViewModelStoreOwner, or a plain
 * remembered one in inspection mode, where no owner exists.
 */
package app.style

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewmodel.compose.viewModel
import app.regulation.ui.PaymentBoxState

@Composable
fun rememberPaymentBoxState(isInspection: Boolean): PaymentBoxState =
    if (isInspection) remember { PaymentBoxState(SavedStateHandle()) } else viewModel<PaymentBoxState>()
