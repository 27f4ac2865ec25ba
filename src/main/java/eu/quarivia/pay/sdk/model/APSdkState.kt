/*
 * Where the gateway list screen stands: loading the gateways, showing the list of groups, or one
 * group selected (and within it a gateway, once one is picked), when only that group's section is
 * shown, expanded.
 */
package eu.quarivia.pay.sdk.model

sealed class APSdkState(val groups: List<APGatewayPaymentGroup>) {

    object APGatewaysLoading : APSdkState(emptyList())

    class APGatewaysList(groups: List<APGatewayPaymentGroup>) : APSdkState(groups)

    class APGatewaySelected(val group: APGatewayPaymentGroup, val gateway: APGateway?) : APSdkState(listOf(group))

    fun isGroupSelected(group: APGatewayPaymentGroup): Boolean = this is APGatewaySelected && this.group == group
}
