/*
 * Loads the regulations for one gateway through the registered GetRegulationsUseCase and converts
 * each internal regulation and its labels into the public APRegulation and APRegulation.Label
 * types. Autopay.init must have registered the use case first, or the lookup fails with a mapped
 * error.
 */
package app.usecase

import app.config.ServiceRegistry
import app.domain.GetRegulationsUseCase
import app.error.ErrorMapper
import app.model.LabelPlacement
import eu.quarivia.pay.sdk.model.APRegulation

/**
 * Retrieve regulations for a gateway (suspend)
 */
suspend fun regulationsSuspend(gatewayId: Long): List<APRegulation> {
    // A missing entry is null and fails the non-null cast, as does a wrong type; either way the
    // exception is replaced by ErrorMapper's error for the use case class.
    val getRegulations = try {
        ServiceRegistry.services[GetRegulationsUseCase::class.java.simpleName] as GetRegulationsUseCase
    } catch (e: Exception) {
        throw ErrorMapper.map(GetRegulationsUseCase::class.java)
    }
    return getRegulations.repository.getRegulations(gatewayId).let { result ->
        result.regulationList.map { regulation ->
            APRegulation(
                regulation.regulationId,
                regulation.type,
                regulation.url,
                regulation.labelList.map { label ->
                    APRegulation.Label(
                        label.labelId,
                        label.inputLabel,
                        // The five internal placements map onto the three public ones
                        when (label.placement) {
                            LabelPlacement.TOP -> APRegulation.Placement.TOP
                            LabelPlacement.BOTTOM -> APRegulation.Placement.BOTTOM
                            LabelPlacement.MIDDLE -> APRegulation.Placement.MIDDLE
                            LabelPlacement.PAYMENT_FORM -> APRegulation.Placement.BOTTOM
                            LabelPlacement.PAYMENT_INFO -> APRegulation.Placement.MIDDLE
                        },
                        label.showCheckbox,
                        label.checkboxRequired
                    )
                }
            )
        }
    }
}
