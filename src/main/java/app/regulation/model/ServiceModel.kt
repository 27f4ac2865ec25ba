/*
 * Who pays the fee of a service: the payer or the merchant.
 */
package app.regulation.model

enum class ServiceModel { PAYER, MERCHANT }
