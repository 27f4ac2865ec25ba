/*
 * Answer of the gatewaysList request. getAuthMethods gives the gateways as SDK models, leaving out
 * any whose group or type this SDK does not know.
 */
package app.response

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import eu.quarivia.pay.sdk.model.APGateway
import eu.quarivia.pay.sdk.model.APGatewayPaymentGroup
import eu.quarivia.pay.sdk.model.APGatewayType

data class GatewaysListResponse(
    @param:JsonProperty("gatewayList") val gatewayList: List<GatewayResponse>,
) {
    @JsonIgnore
    fun getAuthMethods(): List<APGateway> = gatewayList.mapNotNull { it.toApGateway() }
}

data class GatewayResponse(
    @param:JsonProperty("gatewayID") val gatewayId: Long,
    @param:JsonProperty("gatewayName") val gatewayName: String,
    @param:JsonProperty("gatewayType") val gatewayType: String,
    @param:JsonProperty("paymentGroup") val paymentGroup: String,
    @param:JsonProperty("iconURL") val iconUrl: String,
) {
    fun toApGateway(): APGateway? {
        val group = APGatewayPaymentGroup.entries.firstOrNull { it.name == paymentGroup } ?: return null
        val type = APGatewayType.entries.firstOrNull { it.name == gatewayType } ?: return null
        return APGateway(gatewayId, gatewayName, group, type, iconUrl)
    }
}
