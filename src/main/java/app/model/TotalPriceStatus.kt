/*
 * Google Pay's totalPriceStatus value for a payment sheet request.
 */
package app.model

enum class TotalPriceStatus {
    ESTIMATED,
}
