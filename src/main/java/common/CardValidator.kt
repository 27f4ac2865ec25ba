/*
 * Checks of the card form's number and expiry (MMyy digits). The card activation box reads it as
 * InputValidator.
 */
package common

import java.util.Calendar

object CardValidator {

    /** True when the number is empty or only whitespace. */
    fun isBlank(number: String): Boolean = number.isBlank()

    /** True unless the number is 12 to 19 digits that pass the Luhn check. */
    fun isNumberInvalid(number: String): Boolean {
        if (number.length !in 12..19 || !number.all { it.isDigit() }) return true
        val sum = number.reversed().mapIndexed { i, c ->
            val d = c - '0'
            if (i % 2 == 1) (d * 2).let { if (it > 9) it - 9 else it } else d
        }.sum()
        return sum % 10 != 0
    }

    /** True unless the expiry is four digits MMyy with a month 1-12, not before the current month. */
    fun isExpiryInvalid(mmyy: String): Boolean {
        if (mmyy.length != 4 || !mmyy.all { it.isDigit() }) return true
        val month = mmyy.substring(0, 2).toInt()
        val year = 2000 + mmyy.substring(2).toInt()
        if (month !in 1..12) return true
        val now = Calendar.getInstance()
        val currentYear = now[Calendar.YEAR]
        return year < currentYear || year == currentYear && month < now[Calendar.MONTH] + 1
    }
}
