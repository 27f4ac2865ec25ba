/*
 * Backend environments the SDK can be pointed at.
 */
package eu.quarivia.pay.sdk.model

enum class APEnvironmentType {
    DEV,
    PROD,
}
