/*
 * The card form's checks: a number passes only with the Luhn check, an expiry only as a real,
 * current or future month.
 */
package common

import java.util.Calendar
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CardValidatorTest {

    @Test
    fun numberNeedsDigitsOfCardLengthThatPassLuhn() {
        assertFalse(CardValidator.isNumberInvalid("4111111111111111"))
        assertTrue(CardValidator.isNumberInvalid("4111111111111112"))
        assertTrue(CardValidator.isNumberInvalid("4111 1111 1111 1111"))
        assertTrue(CardValidator.isNumberInvalid("41111111111"))
    }

    @Test
    fun expiryNeedsAValidMonthNotInThePast() {
        val now = Calendar.getInstance()
        val thisMonth = "%02d%02d".format(now[Calendar.MONTH] + 1, now[Calendar.YEAR] % 100)
        assertFalse(CardValidator.isExpiryInvalid(thisMonth))
        assertTrue(CardValidator.isExpiryInvalid("1399"))
        assertTrue(CardValidator.isExpiryInvalid("0120"))
        assertTrue(CardValidator.isExpiryInvalid("123"))
    }
}
