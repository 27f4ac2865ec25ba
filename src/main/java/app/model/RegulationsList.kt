/*
 * Holds the regulations of one gateway, service and language; gatewayId is a Long here but a
 * String in RegulationsCache.
 */
package app.model

data class RegulationsList(
    val serviceId: String,
    val messageId: String,
    val gatewayId: Long,
    val language: String,
    val serviceModel: ServiceModel,
    val regulationList: List<Regulation>
)
