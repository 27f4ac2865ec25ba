/*
 * In the card box of GatewayListScreen and in CardActivationBox, a card scan that reads a
 * number and an expiry fills both fields, and a cancelled scan leaves them as typed. The scan
 * activity's result is handed back through the activity's result registry.
 */
package scan

import android.app.Activity
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import testsupport.ActivationHost
import testsupport.ScreenHost
import testsupport.StandInBackend
import java.util.Locale

@RunWith(AndroidJUnit4::class)
class CardScanTest {

    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private val host = ScreenHost(rule)

    @Before
    fun init() = StandInBackend.initSdk()

    @Test
    fun cardBoxScanFillsNumberAndExpiry() {
        host.show()
        host.waitForText("Payment card")
        rule.onNodeWithText("Payment card").performClick()
        typeThenScan()
    }

    @Test
    fun activationBoxScanFillsNumberAndExpiry() {
        ActivationHost(rule).show()
        typeThenScan()
    }

    @Test
    fun scannedExpiryKeepsLatinDigitsOnAnyDeviceLocale() {
        val deviceLocale = Locale.getDefault()
        Locale.setDefault(Locale.forLanguageTag("ar"))
        try {
            ActivationHost(rule).show()
            typeThenScan()
        } finally {
            Locale.setDefault(deviceLocale)
        }
    }

    /** Types a number and expiry, cancels a scan, then scans a card that reads both. */
    private fun typeThenScan() {
        host.waitForTag("cardNumberInput")
        rule.onNodeWithTag("cardNumberInput").performTextInput("4111111111111111")
        rule.onNodeWithTag("cardExpiryInput").performTextInput("1230")

        scan(Activity.RESULT_CANCELED, null)
        rule.onNodeWithTag("cardNumberInput").assertTextEquals("Card number", "4111111111111111")
        rule.onNodeWithTag("cardExpiryInput").assertTextEquals("Expiry (MMYY)", "1230")

        scan(
            Activity.RESULT_OK,
            Intent().putExtra("pan", "5555555555554444")
                .putExtra("expiration_month", 3).putExtra("expiration_year", 2031),
        )
        rule.onNodeWithTag("cardNumberInput").assertTextEquals("Card number", "5555555555554444")
        rule.onNodeWithTag("cardExpiryInput").assertTextEquals("Expiry (MMYY)", "0331")
    }

    /** Presses the scan button and answers the scan activity it starts. */
    private fun scan(resultCode: Int, data: Intent?) {
        host.waitForTag("scanCardButton")
        rule.onNodeWithTag("scanCardButton").performScrollTo().performClick()
        val started = shadowOf(rule.activity).lastIntentSenderRequest
        rule.activity.activityResultRegistry.dispatchResult(started.requestCode, resultCode, data)
        rule.waitForIdle()
    }
}
