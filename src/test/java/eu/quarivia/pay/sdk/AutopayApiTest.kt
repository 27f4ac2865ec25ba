/*
 * The data calls through Autopay, the way an app calls them, against the backend stand-in.
 */
package eu.quarivia.pay.sdk

import app.config.GooglePayConfig
import app.env.ApiEnvironment
import app.network.NetworkUtils
import eu.quarivia.pay.sdk.model.APErrorType
import eu.quarivia.pay.sdk.model.APError
import eu.quarivia.pay.sdk.model.APGatewayPaymentGroup
import eu.quarivia.pay.sdk.model.APRegulation
import eu.quarivia.pay.sdk.model.APResult
import eu.quarivia.pay.sdk.model.APTransactionData
import java.math.BigDecimal
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import testsupport.StandInBackend

class AutopayApiTest {

    /**
     * Each test starts from a fresh init, which also undoes the uninitialized state and the
     * USD-only currencies that single tests leave behind.
     */
    @Before
    fun init() = StandInBackend.initSdk()

    /**
     * The default code gives a PENDING transaction, and the code "12" gives FAILURE, as the status
     * test shows.
     */
    private fun blikTransaction(orderId: String, code: String = "777123") =
        APTransactionData(gatewayId = BLIK, orderId = orderId, amount = BigDecimal("12.50"), currency = "PLN", blikCode = code)

    @Test
    fun callsBeforeInitGiveNothingAndTokenUpdatesReachTheHeaders() = runBlocking {
        // With the flag cleared, the SDK acts as if init never ran: calls return null and token
        // updates are dropped.
        GooglePayConfig.initialized.set(false)
        assertNull(Autopay.getGatewaysList())
        Autopay.updateToken("ignored-before-init")
        assertTrue(NetworkUtils.jsonHeaders.values.none { "ignored-before-init" in it })

        StandInBackend.initSdk()
        Autopay.updateToken("fresh-token")
        assertTrue(NetworkUtils.jsonHeaders.values.any { "fresh-token" in it })
    }

    @Test
    fun gatewaysComeFromTheBackendThenFromTheCache() = runBlocking {
        val gateways = Autopay.getGatewaysList()!!
        // The check compares groups, not ids, so it needs only one gateway of each payment group.
        assertTrue(gateways.map { it.group }.containsAll(APGatewayPaymentGroup.values().toList()))

        // With the backend out of reach the second call is answered from the cache.
        System.setProperty(ApiEnvironment.BACKEND_URL_PROPERTY, "http://127.0.0.1:9/")
        try {
            // An equal result with no backend in reach can only come from the list cached by the
            // first call.
            assertEquals(gateways, Autopay.getGatewaysListBlocking())
        } finally {
            System.setProperty(ApiEnvironment.BACKEND_URL_PROPERTY, StandInBackend.url)
        }
    }

    @Test
    fun gatewaysOfAnUnservedCurrencyAreEmpty() {
        StandInBackend.initSdk(currencies = listOf("USD"))
        // A currency that the backend does not serve gives an empty list, not null.
        assertEquals(emptyList<Any>(), Autopay.getGatewaysListBlocking())
    }

    @Test
    fun regulationsComeInTheDeviceLanguageOrTheFallback() = runBlocking {
        val default = Locale.getDefault()
        try {
            // Locale.setDefault changes the default for the whole JVM, so finally restores it for
            // the other tests.
            Locale.setDefault(Locale("pl"))
            val polish = Autopay.getRegulationsForGateway(BLIK)!!
            assertTrue(polish.isNotEmpty())
            assertTrue(polish.flatMap { it.labels }.map { it.placement }.containsAll(APRegulation.Placement.values().toList()))

            // The stand-in has no English regulations, so the fallback language is fetched.
            Locale.setDefault(Locale.ENGLISH)
            // Without English regulations the SDK fetches regulationsFallbackLanguageCode "PL"
            // from initSdk, so the result equals the Polish list.
            assertEquals(polish, Autopay.getRegulationsForGatewayBlocking(BLIK))
        } finally {
            Locale.setDefault(default)
        }
    }

    @Test
    fun customerFeeFollowsTheAmount() = runBlocking {
        // compareTo is used because BigDecimal.equals also compares scale, so "1.00" does not
        // equal "1.0". Both pairs, 100 giving 1.00 and 250 giving 2.50, fit a fee of one hundredth
        // of the amount.
        assertEquals(0, BigDecimal("1.00").compareTo(Autopay.getCustomerFeeForGateway(BLIK, BigDecimal("100"))!!.customerFee))
        assertEquals(0, BigDecimal("2.50").compareTo(Autopay.getCustomerFeeForGatewayBlocking(BLIK, BigDecimal("250"))!!.customerFee))
        // An id with no gateway gives null from the blocking call, not an exception.
        assertNull(Autopay.getCustomerFeeForGatewayBlocking(404, BigDecimal("250")))
    }

    @Test
    fun transactionIsRecordedAndItsStatusNeverPaid() = runBlocking {
        val preTransaction = Autopay.makeTransaction(blikTransaction("order-api-1"))!!
        assertEquals("order-api-1", preTransaction.orderId)
        assertEquals(APResult.PENDING, preTransaction.status)
        // With the code "12" the backend still records the transaction, but with a FAILURE status.
        assertEquals(APResult.FAILURE, Autopay.makeTransactionBlocking(blikTransaction("order-api-2", code = "12"))!!.status)

        val status = Autopay.checkTransactionStatus("order-api-1")!!
        assertEquals("order-api-1", status.orderId)
        // Each order holds one transaction, and its status is still the one makeTransaction
        // returned.
        assertEquals(listOf(APResult.PENDING), status.transactions.map { it.status })
        assertEquals(listOf(APResult.FAILURE), Autopay.checkTransactionStatusBlocking("order-api-2")!!.transactions.map { it.status })
    }

    @Test
    fun unknownOrderGivesTheEmptyTransactionError() = runBlocking {
        // The two variants differ on an unknown order: the blocking one returns null, and the
        // suspending one throws APError.
        assertNull(Autopay.checkTransactionStatusBlocking("no-such-order"))
        try {
            Autopay.checkTransactionStatus("no-such-order")
            fail()
        } catch (e: APError) {
            assertEquals(APErrorType.EMPTY_TRANSACTION_ERROR, e.type)
        }
    }

    private companion object {
        /**
         * The gateway id used for every BLIK call in these tests.
         */
        const val BLIK = 509L
    }
}
