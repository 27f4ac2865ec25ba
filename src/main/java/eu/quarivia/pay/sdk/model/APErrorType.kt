/*
 * Kinds of error the public SDK methods report through APError.
 */
package eu.quarivia.pay.sdk.model

enum class APErrorType {
    GENERAL_ERROR,
    CONNECTION_ERROR,
    EXPIRED_TOKEN_ERROR,
    EMPTY_GATEWAYS_ERROR,
    EMPTY_TRANSACTION_ERROR,
}
