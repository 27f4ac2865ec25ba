/*
 * Stand-in for the Google Pay wallet library (com.google.android.gms.wallet), which no registry
 * serves: the card read by card recognition, taken from the extras of the result intent:
 *   "pan"              String, the card number (without it there is no result),
 *   "expiration_month" Int 1..12 and "expiration_year" Int (e.g. 2027), the expiry (without
 *                      both there is no expiration date).
 */
package com.google.android.gms.wallet

import android.content.Intent

class PaymentCardRecognitionResult private constructor(
    val pan: String,
    val creditCardExpirationDate: CreditCardExpirationDate?,
) {

    companion object {
        @JvmStatic
        fun getFromIntent(intent: Intent): PaymentCardRecognitionResult? {
            val pan = intent.getStringExtra("pan") ?: return null
            val date = if (intent.hasExtra("expiration_month") && intent.hasExtra("expiration_year"))
                CreditCardExpirationDate(intent.getIntExtra("expiration_month", 0), intent.getIntExtra("expiration_year", 0))
            else null
            return PaymentCardRecognitionResult(pan, date)
        }
    }
}

class CreditCardExpirationDate internal constructor(val month: Int, val year: Int)
