/*
 * Outcome of a payment as reported by the backend.
 */
package eu.quarivia.pay.sdk.model

enum class APResult {
    SUCCESS,

    /** The order was paid more than once. */
    SUCCESS_MANY,
    PENDING,
    FAILURE,
}
