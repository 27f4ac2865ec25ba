/*
 * Shows GatewayListScreen in a real activity as a host app does, and records what reaches the
 * host's callbacks.
 */
package testsupport

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.ext.junit.rules.ActivityScenarioRule
import app.regulation.ui.GatewayListScreen
import app.regulation.ui.ListAction
import eu.quarivia.pay.sdk.model.APGatewayPaymentGroup
import java.math.BigDecimal

/**
 * The type that createAndroidComposeRule<ComponentActivity>() returns, so each test passes its
 * rule in as is.
 */
typealias ComposeRule = AndroidComposeTestRule<ActivityScenarioRule<ComponentActivity>, ComponentActivity>

class ScreenHost(private val rule: ComposeRule) {

    // Each list gains one entry per call of its callback, in call order, and tests read the lists
    // after a waitUntil.
    val states = mutableListOf<ListAction>()
    val done = mutableListOf<ListAction>()
    val errors = mutableListOf<ListAction>()

    // The amount is passed through unchanged; GooglePaySectionTest checks the sheet total against
    // it.
    fun show(amount: BigDecimal = BigDecimal("100.00")) {
        rule.setContent {
            // performScrollTo needs this scrolling Column to reach nodes below the screen.
            Column(Modifier.verticalScroll(rememberScrollState())) {
                GatewayListScreen(
                amount = amount,
                paymentSummary = "Order 42",
                visibleGateways = APGatewayPaymentGroup.values().toList(),
                paymentTitle = null,
                paymentDescription = "Order 42",
                paymentNote = null,
                onPaymentStateChange = { states += it },
                onPreTransactionDone = { done += it },
                onPreTransactionError = { errors += it },
                onPaymentAction = null,
            )
            }
        }
    }

    // With substring = true, a node matches if its text contains the given text; rule.waitUntil
    // throws ComposeTimeoutException once TIMEOUT has passed.
    fun waitForText(text: String) = rule.waitUntil(TIMEOUT) {
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    // useUnmergedTree also finds tags on nodes whose semantics are merged into a parent, such as
    // the children of a clickable row.
    fun waitForTag(tag: String) = rule.waitUntil(TIMEOUT) {
        rule.onAllNodesWithTag(tag, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    }

    /** The main looper runs only while the rule idles, so each check idles it first. */
    fun waitUntil(condition: () -> Boolean) = rule.waitUntil(TIMEOUT) { rule.waitForIdle(); condition() }

    private companion object {
        /**
         * 15,000 ms, shared by all three waits.
         */
        const val TIMEOUT = 15_000L
    }
}
