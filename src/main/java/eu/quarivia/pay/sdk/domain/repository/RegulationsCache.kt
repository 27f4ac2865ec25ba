/*
 * Stores regulation lists keyed by gateway, service and language strings; get returns null on a
 * miss.
 */
package eu.quarivia.pay.sdk.domain.repository

import app.model.RegulationsList

interface RegulationsCache {

    fun get(gatewayId: String, serviceId: String, language: String): RegulationsList?

    fun put(gatewayId: String, serviceId: String, language: String, value: RegulationsList)

    fun clear()
}
