/*
 * Stand-in for the Google Pay wallet library (com.google.android.gms.wallet), which no registry
 * serves: carries the PendingIntent that starts card recognition.
 */
package com.google.android.gms.wallet

import android.app.PendingIntent

class PaymentCardRecognitionIntentResponse internal constructor(
    val paymentCardRecognitionPendingIntent: PendingIntent
)
