/*
 * One payment gateway offered to the payer, as listed by the backend.
 */
package eu.quarivia.pay.sdk.model

/**
 * @property iconURL address of the gateway's icon, downloaded and cached by the bank grid.
 */
data class APGateway(
    val gatewayId: Long,
    val gatewayName: String,
    val group: APGatewayPaymentGroup,
    val gatewayType: APGatewayType,
    val iconURL: String,
)
