/*
 * Holds one gateway's regulations in UI form, built from the domain RegulationsList by the
 * secondary constructor, which maps the service model and label placements onto local enums.
 * Labels are flattened across regulations and split by position for layout. Acceptance is checked
 * over every label. The class also builds request parameters that mark DEFAULT and RECURRING
 * regulations as accepted now.
 */
package app.regulation.model

import androidx.compose.runtime.mutableStateOf
import app.config.GooglePayConfig
import app.model.RegulationsList
import eu.quarivia.pay.sdk.model.APGatewayPaymentGroup
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

data class RegulationsUI(
    val serviceId: String,
    val messageId: String,
    val gatewayId: Long,
    val language: String,
    val serviceModel: ServiceModel,
    val regulationList: List<RegulationUI>
) {
    /**
     * Each list keeps label order across regulations.
     */
    val topRegulations = regulationList.flatMap { it.labelList }.filter { it.position == BannerPosition.TOP }
    val bottomRegulations = regulationList.flatMap { it.labelList }.filter { it.position == BannerPosition.BOTTOM }
    val middleRegulations = regulationList.flatMap { it.labelList }.filter { it.position == BannerPosition.MIDDLE }

    /**
     * True when there are no labels at all; otherwise true only if some label shows a checkbox.
     */
    val hasRequiredRegulations: Boolean = if (regulationList.flatMap { it.labelList }.isEmpty())
        true
    else
        regulationList.any { regulation -> regulation.labelList.any { it.showCheckbox } }

    /**
     * Declared in the body, so it is outside equals and hashCode, and copy starts it again at
     * false.
     */
    val acceptedState = mutableStateOf(false)

    /**
     * A label passes if its checkbox is optional or it is accepted; empty lists give true.
     */
    fun allAccepted(): Boolean =
        regulationList.all { regulation ->
            regulation.labelList.all { it.checkboxRequired.not() || it.accepted }
        }

    fun regulationAcceptanceParams(group: APGatewayPaymentGroup): Map<String, String> {
        // A group missing from the map counts as not hidden.
        if (GooglePayConfig.hiddenRegulations[group] ?: false) return emptyMap()
        return regulationList
            .filter { it.type == "DEFAULT" || it.type == "RECURRING" }
            .map { regulation ->
                val prefix = regulation.type.lowercase(Locale.ROOT)
                    .replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }
                listOf(
                    "${prefix}RegulationAcceptanceID" to regulation.id.toString(),
                    "${prefix}RegulationAcceptanceState" to "ACCEPTED",
                    "${prefix}RegulationAcceptanceTime" to
                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(Date())
                )
            }
            .flatten()
            .toMap()
    }

    fun isPayerService(): Boolean = serviceModel == ServiceModel.PAYER

    fun isAccepted(): Boolean = allAccepted()

    fun canPay(): Boolean = allAccepted()

    /** A pay press asked for acceptance and a required label is still unchecked. */
    fun hasError(): Boolean = acceptedState.value && !allAccepted()

    /** The pay press that asks the banners to validate is the same flag as acceptedState. */
    val validationRequested get() = acceptedState

    /** Payer-service regulations wait for the customer fee before paying. */
    fun isBlocked(): Boolean = isPayerService()

    fun requiresFee(): Boolean = isPayerService()

    /** False when paying itself gives the consent, so the button reads "accept and pay". */
    val consentGiven: Boolean get() = hasRequiredRegulations

    constructor(domain: RegulationsList) : this(
        serviceId = domain.serviceId,
        messageId = domain.messageId,
        gatewayId = domain.gatewayId,
        language = domain.language,
        serviceModel = when (domain.serviceModel) {
            app.model.ServiceModel.PAYER -> ServiceModel.PAYER
            app.model.ServiceModel.MERCHANT -> ServiceModel.MERCHANT
        },
        regulationList = domain.regulationList.map { regulation ->
            RegulationUI(
                id = regulation.regulationId,
                type = regulation.type,
                link = regulation.url,
                labelList = regulation.labelList.map { label ->
                    RegulationLabelUI(
                        id = label.labelId,
                        text = label.inputLabel,
                        position = when (label.placement) {
                            app.regulation.model.BannerPosition.TOP -> BannerPosition.TOP
                            app.regulation.model.BannerPosition.BOTTOM -> BannerPosition.BOTTOM
                            app.regulation.model.BannerPosition.MIDDLE -> BannerPosition.MIDDLE
                            // The two payment placements have no position of their own and land in
                            // the bottom and middle lists.
                            app.regulation.model.BannerPosition.PAYMENT_FORM -> BannerPosition.BOTTOM
                            app.regulation.model.BannerPosition.PAYMENT_INFO -> BannerPosition.MIDDLE
                        },
                        showCheckbox = label.showCheckbox,
                        checkboxRequired = label.checkboxRequired,
                    )
                }
            )
        }
    )
}
