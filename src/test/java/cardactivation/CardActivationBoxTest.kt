/*
 * CardActivationBox in a real activity loads the card gateway from the stand-in, shows the
 * activation fee, and sends a valid, accepted card to the backend; the host gets the result.
 * A press with an invalid CVV or expiry sends nothing, and a backend that is down shows an error whose retry reloads.
 */
package cardactivation

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.env.ApiEnvironment
import eu.quarivia.pay.sdk.model.APResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import testsupport.ActivationHost
import testsupport.ScreenHost
import testsupport.StandInBackend

/**
 * Each test shows the box through ActivationHost and drives it only by test tags and visible
 * texts, so renaming a tag in the box breaks these tests.
 */
@RunWith(AndroidJUnit4::class)
class CardActivationBoxTest {

    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * screen and box wrap the same rule: box sets the content, and screen's waits query that same
     * content.
     */
    private val screen = ScreenHost(rule)
    private val box = ActivationHost(rule)

    /**
     * initSdk re-initializes the SDK before each test; the first call also starts the backend
     * process, since its url is lazy.
     */
    @Before
    fun init() = StandInBackend.initSdk()

    /**
     * The defaults make a card that passes every check, and the number passes the Luhn check, as
     * CardValidatorTest shows; a test overrides one value to make the card fail.
     */
    private fun fillCard(cvv: String = "123", expiry: String = "1230") {
        screen.waitForTag("cardNumberInput")
        rule.onNodeWithTag("cardNumberInput").performTextInput("4111111111111111")
        rule.onNodeWithTag("cardHolderInput").performTextInput("Jan Kowalski")
        rule.onNodeWithTag("cardEmailInput").performTextInput("jan@example.com")
        rule.onNodeWithTag("cardExpiryInput").performTextInput(expiry)
        rule.onNodeWithTag("cardCvvInput").performTextInput(cvv)
        // The regulation checkbox shows up apart from the fields, so it gets a wait of its own;
        // performScrollTo brings it into view inside the scrolling Column.
        screen.waitForTag("regulationCheckbox_12")
        rule.onNodeWithTag("regulationCheckbox_12").performScrollTo().performClick()
    }

    @Test
    fun activatesAValidCardWithTheFeeShown() {
        box.show()
        screen.waitForText("To activate the card, a small amount will be charged and returned to you, with a fee of 0.01 PLN.")
        fillCard()
        rule.onNodeWithTag("activateButton").performScrollTo().performClick()
        screen.waitUntil { box.done.isNotEmpty() }
        // single fails if the box reports more than once, so one press must give exactly one
        // result.
        assertEquals(APResult.PENDING, box.done.single().preTransaction?.status)
        assertTrue(box.errors.isEmpty())
    }

    @Test
    fun aPressWithAnInvalidCvvOrExpirySendsNothing() {
        box.show()
        // The first press comes with a two-digit CVV.
        fillCard(cvv = "12")
        rule.onNodeWithTag("activateButton").performScrollTo().performClick()
        rule.onNodeWithTag("cardCvvInput").performTextReplacement("123")
        // With the CVV fixed, month 13 keeps the expiry invalid, so the second press is refused
        // for the expiry alone.
        rule.onNodeWithTag("cardExpiryInput").performTextReplacement("1399")
        rule.onNodeWithTag("activateButton").performScrollTo().performClick()
        // Idling lets any work the presses started finish before the check that neither callback
        // fired.
        rule.waitForIdle()
        assertTrue(box.done.isEmpty() && box.errors.isEmpty())
    }

    @Test
    fun aFailedActivationReachesTheHostsErrorCallback() {
        box.show()
        fillCard()
        // The address changes only after the form has loaded, so only the activation request goes
        // where no backend answers.
        System.setProperty(ApiEnvironment.BACKEND_URL_PROPERTY, "http://127.0.0.1:9/")
        try {
            rule.onNodeWithTag("activateButton").performScrollTo().performClick()
            screen.waitUntil { box.errors.isNotEmpty() }
        } finally {
            // finally restores the address even if the wait times out, because later tests share
            // the property.
            System.setProperty(ApiEnvironment.BACKEND_URL_PROPERTY, StandInBackend.url)
        }
        assertTrue(box.errors.single().error != null && box.done.isEmpty())
    }

    @Test
    fun retryReloadsTheFormOnceTheBackendIsBack() {
        // Here the address changes before show, so loading the gateway fails and the error node
        // appears.
        System.setProperty(ApiEnvironment.BACKEND_URL_PROPERTY, "http://127.0.0.1:9/")
        try {
            box.show()
            screen.waitForTag("gatewayError")
        } finally {
            // Restored before the click, so the retry that the click starts reaches the backend
            // and the fields appear.
            System.setProperty(ApiEnvironment.BACKEND_URL_PROPERTY, StandInBackend.url)
        }
        rule.onNodeWithTag("gatewayError").performClick()
        screen.waitForTag("cardNumberInput")
    }

    @Test
    fun aPreviewShowsTheFormWithoutTheBackend() {
        box.show(inspection = true)
        // The fee here, 1.00 PLN, differs from the 0.01 PLN that the first test gets from the
        // backend, so this text shows that the preview does not use the backend.
        screen.waitForText("To activate the card, a small amount will be charged and returned to you, with a fee of 1.00 PLN.")
        rule.onNodeWithTag("cardNumberInput").assertExists()
    }
}
