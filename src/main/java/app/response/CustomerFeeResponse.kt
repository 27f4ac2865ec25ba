/*
 * Answer of the customer fee request, in main currency units.
 */
package app.response

import com.fasterxml.jackson.annotation.JsonProperty
import java.math.BigDecimal

data class CustomerFeeResponse(
    @param:JsonProperty("payerFee") val payerFee: BigDecimal,
    @param:JsonProperty("merchantFee") val merchantFee: BigDecimal,
)
