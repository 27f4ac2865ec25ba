/*
 * Answer of the legalData request: the regulations of one gateway in one language. The property
 * names are the ones GatewayApiRepository reads; each KDoc names the wire field it carries.
 */
package app.response

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * @property languageCode the service id ("serviceID").
 * @property defaultLanguageCode the request's message id ("messageID").
 * @property viewLayout the gateway id ("gatewayID").
 * @property style the language of the regulations ("language").
 */
data class LegalDataResponse(
    @param:JsonProperty("serviceID") val languageCode: String,
    @param:JsonProperty("messageID") val defaultLanguageCode: String,
    @param:JsonProperty("gatewayID") val viewLayout: Long,
    @param:JsonProperty("language") val style: String,
    @param:JsonProperty("serviceType") val serviceType: ServiceTypeEnum,
    @param:JsonProperty("regulations") val regulations: List<RegulationResponse>,
)

/**
 * @property obligatory the regulation's type, e.g. DEFAULT or RECURRING ("type").
 * @property version the regulation document's address ("url").
 */
data class RegulationResponse(
    @param:JsonProperty("regulationID") val id: Int,
    @param:JsonProperty("type") val obligatory: String,
    @param:JsonProperty("url") val version: String?,
    @param:JsonProperty("labels") val labels: List<LabelResponse>,
)

/**
 * @property description the label's text ("inputLabel").
 * @property position where it is shown: TOP_OF_PAGE, NEAR_PAYWALL, ABOVE_BUTTON or BOTTOM_OF_PAGE
 * ("placement").
 * @property labelName whether a checkbox is shown ("showCheckbox").
 * @property hiddenTooltip whether that checkbox must be ticked ("checkboxRequired").
 */
data class LabelResponse(
    @param:JsonProperty("labelID") val id: Int,
    @param:JsonProperty("inputLabel") val description: String,
    @param:JsonProperty("placement") val position: String?,
    @param:JsonProperty("showCheckbox") val labelName: Boolean,
    @param:JsonProperty("checkboxRequired") val hiddenTooltip: Boolean,
)
