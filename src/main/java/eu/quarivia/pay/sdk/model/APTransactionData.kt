/*
 * Everything needed to start one payment: the order, the chosen gateway and what the chosen
 * payment method adds (BLIK code, card or Google Pay token, recurring action, accepted
 * regulations).
 */
package eu.quarivia.pay.sdk.model

import java.math.BigDecimal

/**
 * @property amount amount in main currency units (e.g. 12.50).
 * @property blikCode the six-digit BLIK code, for BLIK payments.
 * @property paymentToken card payment token or Google Pay token.
 * @property title the payment's title, sent beside the description.
 * @property note the payment's note, sent beside the description.
 * @property regulationParams acceptance parameters built by RegulationsUI.regulationAcceptanceParams.
 */
data class APTransactionData @JvmOverloads constructor(
    val gatewayId: Long,
    val orderId: String,
    val amount: BigDecimal,
    val currency: String,
    val description: String? = null,
    val customerEmail: String? = null,
    val blikCode: String? = null,
    val paymentToken: String? = null,
    val recurringAction: APRecurringAction? = null,
    val regulationParams: Map<String, String> = emptyMap(),
    val title: String? = null,
    val note: String? = null,
)
