/*
 * Card data read by card recognition (OCR): the number and the expiry as MMyy.
 */
package app.model

data class ScannedCard(
    val pan: String,
    val expiration: String,
)
