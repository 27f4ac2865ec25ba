/*
 * Stand-in for the Google Pay wallet library (com.google.android.gms.wallet), which no registry
 * serves: the (empty) card recognition request.
 */
package com.google.android.gms.wallet

class PaymentCardRecognitionIntentRequest private constructor() {

    companion object {
        @JvmStatic
        fun getDefaultInstance(): PaymentCardRecognitionIntentRequest = PaymentCardRecognitionIntentRequest()
    }
}
