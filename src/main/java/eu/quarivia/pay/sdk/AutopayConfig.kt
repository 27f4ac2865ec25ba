/*
 * Configuration handed to Autopay.init: the backend environment, the merchant's service id and
 * token, accepted currencies, the payment path and the Google Pay merchant data.
 */
package eu.quarivia.pay.sdk

import eu.quarivia.pay.sdk.model.APEnvironmentType

/**
 * @property serviceId the merchant's service id, sent with every backend request.
 * @property token the authorization token; Autopay.updateToken replaces it later.
 * @property currencies accepted currencies; the first one is used where a single currency is sent.
 * @property contextPath path of the payment endpoint, relative to the environment's endpoint.
 * @property regulationsFallbackLanguageCode language asked for when the device language has no
 * regulations.
 */
data class AutopayConfig @JvmOverloads constructor(
    val serviceId: String,
    val token: String,
    val acceptorId: String,
    val environmentType: APEnvironmentType = APEnvironmentType.PROD,
    val currencies: List<String> = listOf("PLN"),
    val contextPath: String = "payment",
    val regulationsFallbackLanguageCode: String = "PL",
    val merchantCountryCode: String = "PL",
    val googlePayMerchantId: String? = null,
    val enableLogging: Boolean = false,
)
