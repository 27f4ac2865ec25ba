/*
 * Wraps the Google Pay payments client for one Activity to check readiness, run a card payment and
 * scan a card. Compose code must first call initPaymentLauncher or initOcrLauncher, which register
 * activity-result launchers and store them in fields. requestPayment then builds the JSON request,
 * loads payment data and hands the resulting task to the stored launcher. The launcher's callback
 * passes the payment JSON to onGetToken. Card recognition returns a PendingIntent, and the result
 * of running it through ocrLauncher is turned into a PAN and an expiry string.
 */
package scan

import android.app.Activity
import android.app.PendingIntent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.model.TotalPriceStatus
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.tasks.Task
import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.PaymentCardRecognitionIntentRequest
import com.google.android.gms.wallet.PaymentCardRecognitionIntentResponse
import com.google.android.gms.wallet.PaymentCardRecognitionResult
import com.google.android.gms.wallet.PaymentData
import com.google.android.gms.wallet.PaymentDataRequest
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants
import com.google.android.gms.wallet.contract.ApiTaskResult
import com.google.android.gms.wallet.contract.TaskResultContracts
import app.config.GooglePayConfig
import app.log.Logger
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONArray
import org.json.JSONObject
import kotlin.coroutines.resume
import java.util.Locale

/**
 * The activity is used to create the client and to scope the loadPaymentData listener, so the
 * listener is dropped when the activity stops.
 */
class GooglePayGateway(private val activity: Activity) {
    /**
     * The environment is read from GooglePayConfig once, at construction; changing the flag later
     * leaves this client on its old environment.
     */
    private val paymentsClient = Wallet.getPaymentsClient(activity,
        Wallet.WalletOptions.Builder()
            .setEnvironment(if (GooglePayConfig.isTest) WalletConstants.ENVIRONMENT_TEST else WalletConstants.ENVIRONMENT_PRODUCTION)
            .build()
    )

    /**
     * Stays null until initPaymentLauncher has been composed; while it is null, requestPayment
     * builds the request but never launches it.
     */
    private var paymentLauncher: ManagedActivityResultLauncher<Task<PaymentData>, ApiTaskResult<PaymentData>>? = null
    /**
     * Set by initOcrLauncher; unlike paymentLauncher it is public and nothing in this class
     * launches it.
     */
    var ocrLauncher: ManagedActivityResultLauncher<IntentSenderRequest, ActivityResult>? = null

    @Composable
    fun initPaymentLauncher(onComplete: () -> Unit = ::doNothing, onGetToken: (String) -> Unit) {
        // remember is keyed on both callbacks, so the result lambda is rebuilt only when one of
        // them changes across recompositions.
        paymentLauncher = rememberLauncherForActivityResult(
            TaskResultContracts.GetPaymentDataResult(),
            remember(onGetToken, onComplete) {
                { onPaymentDataResult(onGetToken, onComplete, it) }
            }
        )
    }

    @Composable
    fun initOcrLauncher(
        onResultOk: (pan: String, expiration: String) -> Unit,
        onResultCanceled: () -> Unit
    ) {
        // Registers a generic intent-sender launcher whose result is parsed by onOcrResult.
        ocrLauncher = rememberLauncherForActivityResult(
            ActivityResultContracts.StartIntentSenderForResult(),
            remember(onResultOk, onResultCanceled) {
                { onOcrResult(onResultCanceled, onResultOk, it) }
            }
        )
    }

    /**
     * Asks whether the user can pay with a PAN_ONLY Mastercard or Visa card; the answer arrives
     * asynchronously through onComplete.
     */
    fun isReadyToPay(onComplete: (Boolean) -> Unit) {
        paymentsClient.isReadyToPay(
            IsReadyToPayRequest.fromJson(
                JSONObject()
                    .put("apiVersion", 2)
                    .put("apiVersionMinor", 0)
                    .put(
                        "allowedPaymentMethods", JSONArray()
                            .put(
                                JSONObject()
                                    .put("type", "CARD")
                                    .put(
                                        "parameters", JSONObject()
                                            .put("allowedAuthMethods", JSONArray().put("PAN_ONLY"))
                                            .put("allowedCardNetworks", JSONArray()
                                                .put("MASTERCARD")
                                                .put("VISA")
                                            )
                                    )
                            )
                    ).toString()
            )
        ).addOnCompleteListener {
            try {
                // A null task result counts as not ready.
                val result = it.getResult(ApiException::class.java) ?: false
                onComplete.invoke(result)
            } catch (exception: ApiException) {
                // Only logs; onComplete is not called on this path.
                Logger.log(TAG, "isReadyToPay failed", exception)
            }
        }
    }

    /** isReadyToPay as a suspend call; stays suspended when the check fails. */
    suspend fun checkAvailability(): Boolean = suspendCancellableCoroutine { cont -> isReadyToPay { cont.resume(it) } }

    /**
     * totalPrice goes into the request unchanged; the currency is always PLN and the price status
     * is always ESTIMATED.
     */
    fun requestPayment(totalPrice: String, totalPriceLabel: String?) {
        // The card token is requested for the bluemedia gateway, with GooglePayConfig.acceptorId
        // as the gateway merchant id. A null totalPriceLabel drops the key, because org.json's put
        // with a null value removes the mapping.
        val request = PaymentDataRequest.fromJson(
            JSONObject()
                .put("apiVersion", 2)
                .put("apiVersionMinor", 0)
                .put("allowedPaymentMethods", JSONArray().put(JSONObject()
                    .put("type", "CARD")
                    .put(
                        "parameters", JSONObject()
                            .put("allowedAuthMethods", JSONArray().put("PAN_ONLY"))
                            .put("allowedCardNetworks", JSONArray()
                                .put("MASTERCARD")
                                .put("VISA")
                            )
                    )
                    .put("tokenizationSpecification", JSONObject()
                        .put("type", "PAYMENT_GATEWAY")
                        .put("parameters",
                            JSONObject()
                                .put("gateway", "bluemedia")
                                .put("gatewayMerchantId", GooglePayConfig.acceptorId)
                        )
                    )
                ))
                .put("transactionInfo",
                    JSONObject()
                        .put("totalPriceStatus", TotalPriceStatus.ESTIMATED)
                        .put("totalPrice", totalPrice)
                        .put("currencyCode", "PLN")
                        .put("countryCode", GooglePayConfig.merchantCountryCode)
                        .put("totalPriceLabel", totalPriceLabel)
                )
                .put("merchantInfo",
                    JSONObject()
                        .put("merchantName", "Example Merchant")
                        .also {
                            // merchantId is added only when it is non-null and non-empty;
                            // otherwise the request carries only the merchant name.
                            val merchantId = GooglePayConfig.googlePayMerchantId
                            if (!merchantId.isNullOrEmpty())
                                it.put("merchantId", GooglePayConfig.googlePayMerchantId)
                        }
                )
                .toString()
        )
        // The payment sheet is only requested once the launcher has been registered
        paymentLauncher?.let { launcher ->
            paymentsClient.loadPaymentData(request).addOnCompleteListener(activity) { launcher.launch(it) }
        }
    }

    /**
     * On success, onSuccess receives the PendingIntent; on failure the exception is logged and
     * onSuccess is never called.
     */
    fun recognizeCard(onSuccess: (intent: PendingIntent) -> Unit) {
        paymentsClient.getPaymentCardRecognitionIntent(PaymentCardRecognitionIntentRequest.getDefaultInstance())
            .addOnSuccessListener(onRecognitionIntentResponse(onSuccess))
            .addOnFailureListener(::logError)
    }

    /** recognizeCard as a suspend call; stays suspended when the request fails. */
    suspend fun requestOcrIntent(): PendingIntent? = suspendCancellableCoroutine { cont -> recognizeCard { cont.resume(it) } }

    companion object {

        private const val TAG = "GooglePayGateway"

        /**
         * Default for onFinished, so callers may pass only onSuccess.
         */
        private fun doNothing() {}

        private fun onPaymentDataResult(
            onSuccess: (String) -> Unit,
            onFinished: () -> Unit,
            result: ApiTaskResult<PaymentData>
        ) {
            // onSuccess runs only for a SUCCESS status, with the payment data as JSON, or an empty
            // string if the result is null.
            if (result.status.statusCode == CommonStatusCodes.SUCCESS)
                onSuccess(result.result?.toJson() ?: "")
            // Runs after every outcome, including cancellation and errors.
            onFinished()
        }

        private fun onOcrResult(
            onComplete: () -> Unit,
            onSuccess: (pan: String, expiration: String) -> Unit,
            result: ActivityResult
        ) {
            // A result other than RESULT_OK, missing intent data or no recognition result skips
            // onSuccess.
            result.takeIf { it.resultCode == Activity.RESULT_OK }
                ?.data
                ?.let(PaymentCardRecognitionResult::getFromIntent)
                ?.also {
                    onSuccess(
                        it.pan,
                        // Two-digit month followed by the year reduced modulo 1000
                        it.creditCardExpirationDate?.run {
                            // For example, month 3 and year 2027 give 27 from the modulo and
                            // format as 0327; the added 1000 keeps a negative remainder in 0..999.
                            String.format(Locale.ROOT, "%02d%d", month, year % 1000 + if (year % 1000 < 0) 1000 else 0)
                        } ?: ""
                    )
                }
            // Always called, whether or not a card was read.
            onComplete()
        }

        /**
         * Passed as the failure listener of recognizeCard.
         */
        private fun logError(it: Exception) {
            Logger.log(TAG, it)
        }

        /**
         * Adapts onSuccess into a success listener that pulls out the recognition PendingIntent.
         */
        private fun onRecognitionIntentResponse(onSuccess: (intent: PendingIntent) -> Unit): (PaymentCardRecognitionIntentResponse) -> Unit {
            return { onSuccess.invoke(it.paymentCardRecognitionPendingIntent) }
        }
    }
}
