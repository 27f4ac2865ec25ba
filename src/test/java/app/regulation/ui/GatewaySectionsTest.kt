/*
 * In GatewayListScreen a user selects a section, accepts the regulations, sees the
 * fee and pays; the pre-transaction reaches the host. Payments that must not start do not, and the
 * bank icons land in the caches the bank grid reads.
 */
package app.regulation.ui

import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.config.GooglePayConfig
import app.style.ImageCache
import app.usecase.UrlHasher
import eu.quarivia.pay.sdk.model.APResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import testsupport.ScreenHost
import testsupport.StandInBackend

/**
 * init shows the list and waits for BLIK, so every test starts on the loaded list; host.done
 * gathers the results the screen reports and host.errors its errors.
 */
@RunWith(AndroidJUnit4::class)
class GatewaySectionsTest {

    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private val host = ScreenHost(rule)

    @Before
    fun init() {
        StandInBackend.initSdk()
        host.show()
        host.waitForText("BLIK")
    }

    private fun open(group: String) {
        rule.onNodeWithText(group).performClick()
    }

    private fun acceptRegulationsAndWaitForFee() {
        // The checkbox is waited for first because the section loads its regulations after it
        // opens, and the fee link is awaited because it appears only after acceptance.
        host.waitForTag("regulationCheckbox_12")
        rule.onNodeWithTag("regulationCheckbox_12").performScrollTo().performClick()
        host.waitForTag("customerFeeLink")
    }

    private fun openCardWith(number: String) {
        open("Payment card")
        host.waitForTag("cardNumberInput")
        rule.onNodeWithTag("cardNumberInput").performTextInput(number)
        rule.onNodeWithTag("cardHolderInput").performTextInput("Jan Kowalski")
        rule.onNodeWithTag("cardEmailInput").performTextInput("jan@example.com")
        rule.onNodeWithTag("cardExpiryInput").performTextInput("1230")
        rule.onNodeWithTag("cardCvvInput").performTextInput("123")
    }

    private fun pay() {
        // The button is scrolled to first, because in an expanded section it can lie below the
        // visible area and a click off-screen would fail.
        rule.onNodeWithTag("payButton").performScrollTo().performClick()
    }

    private fun assertPaid(orderCount: Int = 1) {
        // Waiting lets the asynchronous pre-transaction arrive; the size check repeated after
        // waitForIdle catches a late duplicate, for example with orderCount 1 a second
        // PreTransactionDone makes the size 2 and fails.
        host.waitUntil { host.done.size == orderCount }
        val done = host.done.last() as ListAction.PreTransactionDone
        assertEquals(APResult.PENDING, done.preTransaction.status)
        rule.waitForIdle()
        assertEquals(orderCount, host.done.size)
        assertTrue(host.errors.isEmpty())
    }

    @Test
    fun blikPaysOnlyWithASixDigitCode() {
        open("BLIK")
        acceptRegulationsAndWaitForFee()
        // This first pay has no code yet and must produce no result; assertPaid's count of 1 then
        // shows that only the pay after the six digits went through.
        pay()
        rule.onNodeWithTag("blikInput", useUnmergedTree = true).performTextInput("777123")
        pay()
        assertPaid()
    }

    @Test
    fun cardPaysOnlyWithAValidCard() {
        openCardWith("4111111111111112")
        acceptRegulationsAndWaitForFee()
        pay()
        // The number differs from the valid one only in its last digit; the field must carry Error
        // semantics, and nothing may reach done or errors after the click.
        rule.onNodeWithTag("cardNumberInput").assert(SemanticsMatcher.keyIsDefined(SemanticsProperties.Error))
        rule.waitForIdle()
        assertTrue(host.done.isEmpty() && host.errors.isEmpty())

        // Replacement swaps the whole field text; performTextInput would append to the invalid
        // number.
        rule.onNodeWithTag("cardNumberInput").performTextReplacement("4111111111111111")
        pay()
        assertPaid()
    }

    @Test
    fun cardOfferedDccPaysAfterTheChoice() {
        openCardWith("5555555555554444")
        acceptRegulationsAndWaitForFee()
        pay()
        host.waitForTag("dccAcceptButton")
        assertTrue(host.done.isEmpty())
        rule.onNodeWithTag("dccAcceptButton").performClick()
        assertPaid()
    }

    @Test
    fun bankPaysOnlyOnceABankIsChosen() {
        open("Bank transfer")
        host.waitForTag("gatewayCell_106")
        // With no bank chosen the pay button must stay disabled.
        rule.onNodeWithTag("payButton").performScrollTo().assertIsNotEnabled()
        rule.onNodeWithTag("gatewayCell_106").performScrollTo().performClick()
        acceptRegulationsAndWaitForFee()
        pay()
        assertPaid()
    }

    @Test
    fun bankIconsAreDownloadedIntoTheCaches() {
        open("Bank transfer")
        host.waitForTag("gatewayCell_106")
        // The expected key starts with the config prefix and the hash of the icon's full URL,
        // ending in a dash; only this prefix is matched, so any suffix is accepted.
        val prefix = "${GooglePayConfig.cacheKeyPrefix}-${UrlHasher.hash(StandInBackend.url + "icons/106.png")}-"
        host.waitUntil { ImageCache.memoryCache.keys.any { it.startsWith(prefix) } }
        // Beyond the memory cache, a file with the same prefix must exist in the cache directory,
        // so the icon is kept both in memory and on disk.
        assertTrue(ImageCache.cacheDir!!.listFiles()!!.any { it.name.startsWith(prefix) })
    }

    @Test
    fun visaPaysAfterAcceptance() {
        open("Visa Mobile")
        acceptRegulationsAndWaitForFee()
        pay()
        assertPaid()
    }

    @Test
    fun backReturnsToTheList() {
        open("BLIK")
        host.waitForTag("blikInput")
        // changePaymentMethod leaves the open section and shows the full list again.
        rule.onNodeWithTag("changePaymentMethod").performClick()
        host.waitForText("Choose a payment method")
        rule.onNodeWithText("Bank transfer").assertExists()
    }
}
