/*
 * The data layer's error: its kind, the cause (whose message it carries) and, for a failed payment,
 * the order id. toApError turns it into the public APError.
 */
package app.error

import eu.quarivia.pay.sdk.model.APError
import eu.quarivia.pay.sdk.model.APErrorType

class GatewayError(
    val type: GatewayErrorType,
    cause: Throwable,
) : Exception(cause.message, cause) {

    /** Set by the repository when a payment for this order failed. */
    var orderId: String? = null

    /**
     * The public form of this error; null for internal kinds, which the caller reports as
     * GENERAL_ERROR.
     */
    fun toApError(): APError? {
        val apType = when (type) {
            GatewayErrorType.CONNECTION_ERROR -> APErrorType.CONNECTION_ERROR
            GatewayErrorType.EXPIRED_TOKEN_ERROR -> APErrorType.EXPIRED_TOKEN_ERROR
            GatewayErrorType.EMPTY_GATEWAYS_ERROR -> APErrorType.EMPTY_GATEWAYS_ERROR
            GatewayErrorType.EMPTY_TRANSACTION_ERROR -> APErrorType.EMPTY_TRANSACTION_ERROR
            GatewayErrorType.MISSING_DEPENDENCY -> return null
        }
        return APError(apType, message.orEmpty())
    }

    companion object {
        fun missingDependency(clazz: Class<*>): GatewayError =
            GatewayError(
                GatewayErrorType.MISSING_DEPENDENCY,
                IllegalStateException("${clazz.simpleName} is not registered; call Autopay.init first")
            )
    }
}
