/*
 * Who a gateway's regulations bind, as the legalData answer names it.
 */
package app.response

@Suppress("EnumEntryName")
enum class ServiceTypeEnum {
    payer,
    merchant,
}
