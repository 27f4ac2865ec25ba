/*
 * Who the regulations of a gateway bind: the payer (who then pays the customer fee) or the
 * merchant.
 */
package app.model

enum class ServiceModel {
    PAYER,
    MERCHANT,
}
