/*
 * An activation payment that continues outside the box (3-D Secure): the address the host opens
 * and the pre-transaction it belongs to.
 */
package cardactivation

import eu.quarivia.pay.sdk.model.APPreTransaction

data class WalletPaymentData(
    val redirectUrl: String,
    val preTransaction: APPreTransaction,
)
