/*
 * GatewayListScreen in a real activity lists the groups of the stand-in's gateways, and shows
 * an error with a retry when it cannot.
 */
package app.regulation.ui

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.env.ApiEnvironment
import eu.quarivia.pay.sdk.model.APSdkState
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import testsupport.ScreenHost
import testsupport.StandInBackend

@RunWith(AndroidJUnit4::class)
class GatewayListScreenTest {

    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private val host = ScreenHost(rule)

    @Before
    fun init() = StandInBackend.initSdk()

    @Test
    fun listsTheGroupsOfTheGateways() {
        host.show()
        host.waitForText("BLIK")
        // The header is checked only after BLIK has appeared, so the list has finished loading.
        rule.onNodeWithText("Choose a payment method").assertExists()
        listOf("Payment card", "Bank transfer", "Visa Mobile").forEach { rule.onNodeWithText(it).assertExists() }
    }

    @Test
    fun theHostHearsTheFirstLoadFromItsStart() {
        host.show()
        host.waitForText("BLIK")
        // The first recorded state must be the loading one, so the host's listener has to be
        // attached before the first load starts; a listener attached late would see a later state
        // first.
        assertEquals(ListAction.StateChange(APSdkState.APGatewaysLoading), host.states.first())
    }

    @Test
    fun retryLoadsTheListOnceTheBackendIsBack() {
        // The backend property is pointed at an address the test expects to fail, so the first
        // load ends on errorContent.
        System.setProperty(ApiEnvironment.BACKEND_URL_PROPERTY, "http://127.0.0.1:9/")
        try {
            host.show()
            host.waitForTag("errorContent")
        } finally {
            System.setProperty(ApiEnvironment.BACKEND_URL_PROPERTY, StandInBackend.url)
        }
        rule.onNodeWithTag("errorContent").performClick()
        host.waitForText("BLIK")
    }

    @Test
    fun noGatewaysShowsTheEmptyListError() {
        // Setting up again with only USD is expected to leave no gateways, which the screen
        // reports as errorNoGatewaysContent rather than an empty list.
        StandInBackend.initSdk(currencies = listOf("USD"))
        host.show()
        host.waitForTag("errorNoGatewaysContent")
        rule.onNodeWithText("No payment methods available").assertExists()
    }
}
