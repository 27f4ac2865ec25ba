/*
 * Fee for paying an amount through one gateway: the part the payer pays on top of the amount and
 * the part the merchant bears. Both are in main currency units (e.g. 1.25 PLN).
 */
package eu.quarivia.pay.sdk.model

import java.math.BigDecimal

data class APCustomerFee(
    val customerFee: BigDecimal,
    val merchantFee: BigDecimal,
)
