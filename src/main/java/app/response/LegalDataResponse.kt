/*
 * Answer of the legalData request: the regulations of one gateway in one language.
 */
package app.response

import com.fasterxml.jackson.annotation.JsonProperty

data class LegalDataResponse(
    @param:JsonProperty("serviceID") val serviceId: String,
    @param:JsonProperty("messageID") val messageId: String,
    @param:JsonProperty("gatewayID") val gatewayId: Long,
    @param:JsonProperty("language") val language: String,
    @param:JsonProperty("serviceType") val serviceType: ServiceTypeEnum,
    @param:JsonProperty("regulations") val regulations: List<RegulationResponse>,
)

/**
 * @property type the regulation's type, e.g. DEFAULT or RECURRING.
 * @property url the regulation document's address.
 */
data class RegulationResponse(
    @param:JsonProperty("regulationID") val id: Int,
    @param:JsonProperty("type") val type: String,
    @param:JsonProperty("url") val url: String?,
    @param:JsonProperty("labels") val labels: List<LabelResponse>,
)

/**
 * @property placement where it is shown: TOP_OF_PAGE, NEAR_PAYWALL, ABOVE_BUTTON or BOTTOM_OF_PAGE.
 * @property checkboxRequired whether that checkbox must be ticked.
 */
data class LabelResponse(
    @param:JsonProperty("labelID") val id: Int,
    @param:JsonProperty("inputLabel") val inputLabel: String,
    @param:JsonProperty("placement") val placement: String?,
    @param:JsonProperty("showCheckbox") val showCheckbox: Boolean,
    @param:JsonProperty("checkboxRequired") val checkboxRequired: Boolean,
)
