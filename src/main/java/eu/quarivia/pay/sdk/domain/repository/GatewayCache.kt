/*
 * Stores gateway lists keyed by service id and a key string (the accepted currencies); get returns
 * null on a miss.
 */
package eu.quarivia.pay.sdk.domain.repository

import eu.quarivia.pay.sdk.model.APGateway

interface GatewayCache {

    fun get(gatewayId: String, key: String): List<APGateway>?

    fun put(gatewayId: String, key: String, value: List<APGateway>)

    fun clear()
}
