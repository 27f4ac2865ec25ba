/*
 * Kinds of failure inside the SDK's data layer.
 */
package app.error

enum class GatewayErrorType {
    /** The backend could not be reached or answered with an error. */
    CONNECTION_ERROR,

    /** The backend refused the authorization token (HTTP 401). */
    EXPIRED_TOKEN_ERROR,

    /** No gateway can be shown. */
    EMPTY_GATEWAYS_ERROR,

    /** The order has no transaction. */
    EMPTY_TRANSACTION_ERROR,

    /** A service the SDK needs was not registered (Autopay.init not called). */
    MISSING_DEPENDENCY,
}
