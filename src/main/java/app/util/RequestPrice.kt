/*
 * Turns an amount into the form the backend expects in requests: whole grosze (minor units), so
 * 12.5 PLN is sent as 1250. Amounts in answers come back in main units.
 */
package app.util

import java.math.BigDecimal
import java.math.RoundingMode

fun BigDecimal.transformToGrossiRequestPrice(): Long =
    setScale(2, RoundingMode.HALF_UP).movePointRight(2).longValueExact()
