/*
 * Stand-in for the Google Pay wallet library (com.google.android.gms.wallet), which no registry
 * serves. It reports Google Pay as ready, so the Google Pay section shows; the payment sheet is
 * closed unpaid (see TaskResultContracts); card recognition hands out a PendingIntent for the
 * host activity, whose result a test supplies (see PaymentCardRecognitionResult). Every payment
 * sheet request it receives is kept in paymentDataRequests, so a test can see what was asked.
 */
package com.google.android.gms.wallet

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class PaymentsClient internal constructor(private val activity: Activity) {

    fun isReadyToPay(request: IsReadyToPayRequest): Task<Boolean> = Tasks.forResult(true)

    fun loadPaymentData(request: PaymentDataRequest): Task<PaymentData> {
        paymentDataRequests += request.toJson()
        return Tasks.forException(ApiException(Status.RESULT_CANCELED))
    }

    fun getPaymentCardRecognitionIntent(
        request: PaymentCardRecognitionIntentRequest
    ): Task<PaymentCardRecognitionIntentResponse> =
        Tasks.forResult(
            PaymentCardRecognitionIntentResponse(
                PendingIntent.getActivity(activity, 0, Intent(activity, activity.javaClass), PendingIntent.FLAG_IMMUTABLE)
            )
        )

    companion object {
        /** The JSON of every payment sheet request received, oldest first. */
        val paymentDataRequests: MutableList<String> = mutableListOf()
    }
}
