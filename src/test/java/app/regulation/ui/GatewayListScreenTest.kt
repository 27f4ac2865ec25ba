/*
 * Job 9: GatewayListScreen in a real activity lists the groups of the stand-in's gateways.
 */
package app.regulation.ui

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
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
        rule.onNodeWithText("Choose a payment method").assertExists()
        listOf("Payment card", "Bank transfer", "Visa Mobile").forEach { rule.onNodeWithText(it).assertExists() }
    }
}
