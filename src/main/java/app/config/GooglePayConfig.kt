/*
 * The SDK's shared configuration. Autopay.init copies the caller's AutopayConfig here, and the
 * setters write the UI style, fonts, content headers and hidden-regulation flags; the repository,
 * the screens and the Google Pay client all read from this one object.
 */
package app.config

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.text.font.FontFamily
import eu.quarivia.pay.sdk.model.APGatewayPaymentGroup
import eu.quarivia.pay.sdk.ui.style.AutopayUIStyle
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

object GooglePayConfig {

    var serviceId: String = ""
    var token: String? = null
    var currencies: List<String> = emptyList()
    var acceptorId: String? = null
    var contextPath: String = ""
    var regulationsFallbackLanguageCode: String = "PL"
    var version: String = ""
    var merchantCountryCode: String? = null
    var googlePayMerchantId: String? = null
    var isTest: Boolean = true

    @JvmField
    val initialized = AtomicBoolean(false)

    /** Per payment group: true hides its regulation banners and lets it pay without acceptance. */
    val hiddenRegulations = mutableMapOf<APGatewayPaymentGroup, Boolean>()

    @JvmField
    val uiStyle = mutableStateOf(AutopayUIStyle())

    /** String resources shown above the BLIK and bank-transfer sections instead of the defaults. */
    val blikContentHeader = mutableStateOf<Int?>(null)
    val bankContentHeader = mutableStateOf<Int?>(null)

    /** Start of the names under which bank icons are cached. */
    const val cacheKeyPrefix = "bank_icon"

    /** A new message id for each request. */
    val sourceId: String get() = UUID.randomUUID().toString().replace("-", "")

    fun currencies(): List<String> = currencies

    /** The screens read the font through the style's typography. */
    fun applyFont(fontFamily: FontFamily) {
        uiStyle.value = uiStyle.value.copy(typography = uiStyle.value.typography.copy(fontFamily = fontFamily))
    }
}
