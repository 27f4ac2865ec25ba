/*
 * What the host sets through Autopay changes what GatewayListScreen shows.
 */
package app.regulation.ui

import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.font.FontFamily
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.regulation.model.RegulationsUI
import app.model.Label
import app.model.Regulation
import app.model.RegulationsList
import app.model.ServiceModel
import app.regulation.model.BannerPosition
import eu.quarivia.pay.sdk.Autopay
import eu.quarivia.pay.sdk.R
import eu.quarivia.pay.sdk.model.APGatewayPaymentGroup
import eu.quarivia.pay.sdk.ui.style.APBankGridStyle
import eu.quarivia.pay.sdk.ui.style.AutopayUIStyle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import testsupport.ScreenHost
import testsupport.StandInBackend
import java.util.Locale

/**
 * Autopay settings outlive a single test, so reset restores the default style, regulation
 * visibility and both content headers after each test; without it a setting would carry over into
 * later tests.
 */
@RunWith(AndroidJUnit4::class)
class ScreenSettingsTest {

    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private val host = ScreenHost(rule)

    @Before
    fun init() = StandInBackend.initSdk()

    @After
    fun reset() {
        Autopay.setUiStyle(AutopayUIStyle())
        Autopay.setRegulationsHidden(emptyMap())
        Autopay.setBLIKContentHeader(R.string.payment_blik_content)
        Autopay.setBankContentHeader(R.string.payment_bank_transfer_content)
    }

    @Test
    fun contentHeadersReplaceTheSectionTexts() {
        // The headers are set to unrelated existing strings whose English text can be searched
        // for, which shows the set value, not the default, reaches each section.
        Autopay.setBLIKContentHeader(R.string.wcag_card_scanned)
        Autopay.setBankContentHeader(R.string.common_next)
        host.show()
        host.waitForText("BLIK")
        rule.onNodeWithText("BLIK").performClick()
        host.waitForText("Card scanned")
        rule.onNodeWithTag("changePaymentMethod").performClick()
        host.waitForText("Bank transfer")
        rule.onNodeWithText("Bank transfer").performClick()
        host.waitForText("Next")
    }

    @Test
    fun styleAndFontReachTheScreen() {
        val style = AutopayUIStyle(bankGridStyle = APBankGridStyle(columns = 1))
        Autopay.setUiStyle(style)
        Autopay.updateFont(FontFamily.Monospace)
        // The font set through updateFont must already be visible in getCurrentUiStyle before any
        // screen is shown.
        assertEquals(FontFamily.Monospace, Autopay.getCurrentUiStyle().typography.fontFamily)
        host.show()
        host.waitForText("BLIK")
        val layouts = mutableListOf<TextLayoutResult>()
        // The action fills the list with the header's text layout; single() requires exactly one
        // layout, and its input style has to carry the chosen font.
        rule.onNodeWithText("Choose a payment method").fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(layouts)
        assertEquals(FontFamily.Monospace, layouts.single().layoutInput.style.fontFamily)

        // One column: the banks stand under each other.
        rule.onNodeWithText("Bank transfer").performClick()
        host.waitForTag("gatewayCell_1035")
        val first = rule.onNodeWithTag("gatewayCell_106").fetchSemanticsNode().boundsInRoot
        val second = rule.onNodeWithTag("gatewayCell_1035").fetchSemanticsNode().boundsInRoot
        // Equal left edges and a lower top show the second cell stands beneath the first, as one
        // grid column requires, rather than beside it.
        assertEquals(first.left, second.left)
        assertTrue(second.top > first.top)
    }

    @Test
    fun hiddenRegulationsLetBlikPayWithoutAcceptance() {
        // With BLIK's regulations hidden the fee link appears without any checkbox click, the
        // searched text stays absent, and the code alone lets pay produce a result.
        Autopay.setRegulationsHidden(mapOf(APGatewayPaymentGroup.BLIK to true))
        host.show()
        host.waitForText("BLIK")
        rule.onNodeWithText("BLIK").performClick()
        host.waitForTag("customerFeeLink")
        rule.onNodeWithText("Płatność obsługuje", substring = true).assertDoesNotExist()
        rule.onNodeWithTag("blikInput", useUnmergedTree = true).performTextInput("777123")
        rule.onNodeWithTag("payButton").performScrollTo().performClick()
        host.waitUntil { host.done.isNotEmpty() }
    }

    @Test
    fun acceptanceParamsCoverDefaultAndRecurringRegulationsUnlessHidden() {
        // Both regulations carry the same required label, yet the params hold only the three
        // Default keys, with the DEFAULT regulation's ID 7; the PRIVACY regulation adds no keys.
        val label = Label(1, "I accept", BannerPosition.MIDDLE, showCheckbox = true, checkboxRequired = true)
        val regulations = RegulationsUI(
            RegulationsList(
                "102030", "m1", 509, "PL", ServiceModel.PAYER,
                listOf(Regulation(7, "DEFAULT", "u", listOf(label)), Regulation(8, "PRIVACY", "u", listOf(label))),
            )
        )
        val params = regulations.regulationAcceptanceParams(APGatewayPaymentGroup.CARD)
        assertEquals(setOf("DefaultRegulationAcceptanceID", "DefaultRegulationAcceptanceState", "DefaultRegulationAcceptanceTime"), params.keys)
        assertEquals("7", params["DefaultRegulationAcceptanceID"])

        // The acceptance time is read by the backend: Latin digits whatever the device's locale.
        val deviceLocale = Locale.getDefault()
        // The regex requires ASCII digits in a date and time shape, whatever digits the locale
        // would use; the time string is the failure message, so a wrong format is shown as it
        // came.
        Locale.setDefault(Locale.forLanguageTag("ar"))
        try {
            val time = regulations.regulationAcceptanceParams(APGatewayPaymentGroup.CARD).getValue("DefaultRegulationAcceptanceTime")
            assertTrue(time, time.matches(Regex("[0-9]{4}-[0-9]{2}-[0-9]{2} [0-9]{2}:[0-9]{2}:[0-9]{2}")))
        } finally {
            // The device locale is restored in finally so an assertion failure cannot leave the
            // Arabic locale set for other tests.
            Locale.setDefault(deviceLocale)
        }

        // Hiding CARD's regulations empties the params of the same RegulationsUI object, so the
        // hidden setting is read each time the params are built, not when the object is made.
        Autopay.setRegulationsHidden(mapOf(APGatewayPaymentGroup.CARD to true))
        assertTrue(regulations.regulationAcceptanceParams(APGatewayPaymentGroup.CARD).isEmpty())
    }
}
