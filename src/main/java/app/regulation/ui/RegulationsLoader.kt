/*
 * Saves the gateway id to storage, fetches that gateway's regulations through the use case's
 * repository and wraps them for the UI. For payer-service regulations it also starts loading
 * payment data unless the payment state is already ImageLoading.
 */
package app.regulation.ui

import app.regulation.model.RegulationsUI
import state.ItemState.ImageLoading
import app.style.RequestRunner
import eu.quarivia.pay.sdk.model.APGateway

internal class RegulationsLoader(
    private val viewModel: PaymentBoxState,
    private val gateway: APGateway,
) {
    suspend fun load(): RegulationsUI {
        // Written before the fetch, so the id stays stored even if getRegulations throws.
        viewModel.storage.set("customer_fee_gateway_id", gateway.gatewayId)
        val regulations = RegulationsUI(
            viewModel.regulationsUseCase.value.repository.getRegulations(gateway.gatewayId)
        )

        if (regulations.isPayerService() && viewModel.paymentState.value !is ImageLoading) {
            RequestRunner.launch(viewModel, viewModel.loadingState, viewModel::handleExpiredToken) {
                viewModel.loadPaymentData(gateway)
            }
        }
        return regulations
    }
}
