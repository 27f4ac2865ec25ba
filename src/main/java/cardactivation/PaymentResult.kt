/*
 * What the card activation session reports to the host: the backend's pre-transaction of the
 * activation payment, or the error that stopped it.
 */
package cardactivation

import eu.quarivia.pay.sdk.model.APPreTransaction

data class PaymentResult(
    val preTransaction: APPreTransaction? = null,
    val error: Throwable? = null,
)
