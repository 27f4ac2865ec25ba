/*
 * Formats an amount with a fixed number of decimals and a dot, e.g. 11.5 as "11.50".
 */
package formatting

import java.math.BigDecimal
import java.math.RoundingMode

object AmountFormatter {

    /** A null amount formats as zero. */
    fun format(amount: BigDecimal?, scale: Int = 2): String =
        (amount ?: BigDecimal.ZERO).setScale(scale, RoundingMode.HALF_UP).toPlainString()
}
