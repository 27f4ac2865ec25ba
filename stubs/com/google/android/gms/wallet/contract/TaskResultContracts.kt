/*
 * Stand-in for the Google Pay wallet library (com.google.android.gms.wallet), which no registry
 * serves: the payment sheet contract. The stand-in sheet is closed unpaid at once: every launch
 * yields a CANCELED status and no PaymentData, so no token is ever handed out.
 */
package com.google.android.gms.wallet.contract

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.wallet.PaymentData

object TaskResultContracts {

    class GetPaymentDataResult : ActivityResultContract<Task<PaymentData>, ApiTaskResult<PaymentData>>() {

        override fun createIntent(context: Context, input: Task<PaymentData>): Intent = Intent()

        override fun getSynchronousResult(context: Context, input: Task<PaymentData>) =
            SynchronousResult(parseResult(0, null))

        override fun parseResult(resultCode: Int, intent: Intent?): ApiTaskResult<PaymentData> =
            ApiTaskResult(Status.RESULT_CANCELED, null)
    }
}
