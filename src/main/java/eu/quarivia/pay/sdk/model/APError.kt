/*
 * The error thrown by the public suspend methods of Autopay: an exception with its kind and text.
 */
package eu.quarivia.pay.sdk.model

class APError(
    val type: APErrorType,
    override val message: String,
) : Exception(message)
