/*
 * Backend addresses of each environment. The JVM system property autopay.backend.url, when set,
 * replaces both addresses (local runs and tests point it at the stand-in server on 127.0.0.1).
 */
package app.env

enum class ApiEnvironment(
    private val defaultGatewayEndpoint: String,
    private val defaultTrustPartner: String,
) {
    DEV("https://pay-accept.quarivia.eu/", "https://trust-accept.quarivia.eu/"),
    PROD("https://pay.quarivia.eu/", "https://trust.quarivia.eu/");

    /** Base address of the payment backend, ending in "/". */
    val gatewayEndpoint: String
        get() = override() ?: defaultGatewayEndpoint

    /** Base address of the card widget backend (DCC check, payment token), ending in "/". */
    val trustPartner: String
        get() = override() ?: defaultTrustPartner

    private fun override(): String? =
        System.getProperty(BACKEND_URL_PROPERTY)?.takeIf { it.isNotBlank() }?.let {
            if (it.endsWith("/")) it else "$it/"
        }

    companion object {
        const val BACKEND_URL_PROPERTY = "autopay.backend.url"
    }
}
