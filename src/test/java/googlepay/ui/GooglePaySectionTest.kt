/*
 * In GatewayListScreen the Google Pay section shows when the wallet answers ready; pay asks
 * the wallet for the payment sheet with the amount plus the fee, and a sheet closed unpaid sends no
 * payment and lets the user press pay again.
 */
package googlepay.ui

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.android.gms.wallet.PaymentsClient
import eu.quarivia.pay.sdk.Autopay
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import testsupport.ScreenHost
import testsupport.StandInBackend
import java.math.BigDecimal

@RunWith(AndroidJUnit4::class)
class GooglePaySectionTest {

    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private val host = ScreenHost(rule)
    /**
     * The list lives in the PaymentsClient companion and outlives each test, so the test clears it
     * before it counts requests.
     */
    private val requests = PaymentsClient.paymentDataRequests

    @Test
    fun anUnpaidSheetSendsNoPaymentAndPayWorksAgain() {
        requests.clear()
        StandInBackend.initSdk()
        host.show(AMOUNT)
        // The section appears only once the wallet answers isReadyToPay, and PaymentsClient always
        // answers true.
        host.waitForText("Google Pay")
        rule.onNodeWithText("Google Pay").performScrollTo().performClick()
        host.waitForTag("regulationCheckbox_12")
        rule.onNodeWithTag("regulationCheckbox_12").performScrollTo().performClick()
        // The fee link appears once the fee has loaded, so pay is pressed only after the fee is
        // known.
        host.waitForTag("customerFeeLink")

        rule.onNodeWithTag("payButton").performScrollTo().performClick()
        host.waitUntil { requests.size == 1 }
        val fee = Autopay.getCustomerFeeForGatewayBlocking(GOOGLE_PAY, AMOUNT)!!.customerFee
        val total = JSONObject(requests[0]).getJSONObject("transactionInfo").getString("totalPrice")
        // The sum is set to two decimals, as in 100.00 + 1.00 = "101.00"; setScale without a
        // rounding mode throws if digits would be lost.
        assertEquals(AMOUNT.add(fee).setScale(2).toPlainString(), total)

        // The first sheet closed unpaid, so pay still works, and a second press sends a second
        // request.
        rule.onNodeWithTag("payButton").performScrollTo().performClick()
        host.waitUntil { requests.size == 2 }
        // The sheet never yields PaymentData, so neither the done callback nor the error callback
        // may fire.
        assertTrue(host.done.isEmpty())
        assertTrue(host.errors.isEmpty())
    }

    private companion object {
        const val GOOGLE_PAY = 1512L
        val AMOUNT = BigDecimal("100.00")
    }
}
