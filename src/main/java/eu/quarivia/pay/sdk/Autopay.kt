/*
 * Public entry point of the SDK. init copies the caller's configuration into the shared
 * GooglePayConfig, EnvironmentHolder and AuthHeaderStore, then fills ServiceRegistry with caches,
 * the API repository and use cases that the app.usecase functions later look up by name. Only
 * after all of that does it set the initialized flag, which the suspend methods and updateToken
 * check first. The remaining setters write UI style, fonts, headers and hidden-regulation flags
 * into GooglePayConfig, while each data method delegates to an app.usecase function; suspend
 * variants also turn any failure into an APError.
 */
package eu.quarivia.pay.sdk

import androidx.annotation.FontRes
import androidx.annotation.StringRes
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import app.api.GatewayApiRepository
import app.auth.AuthHeaderStore
import app.config.GooglePayConfig
import app.config.ServiceRegistry
import app.domain.CustomerFeeUseCase
import app.domain.GetCustomerFeeUseCase
import app.domain.GetGatewaysUseCase
import app.domain.GetRegulationsUseCase
import app.domain.GetTransactionStatusUseCase
import app.domain.ProcessTransactionUseCase
import app.env.EnvironmentHolder
import app.error.ErrorMapper
import app.error.GatewayError
import app.log.Logger
import app.storage.TimedGatewayCache
import app.storage.TimedRegulationsCache
import app.usecase.customerFeeBlocking
import app.usecase.customerFeeSuspend
import app.usecase.gatewaysListBlocking
import app.usecase.gatewaysListSuspend
import app.usecase.makeTransactionSuspend
import app.usecase.regulationsBlocking
import app.usecase.regulationsSuspend
import app.usecase.transactionStatusBlocking
import app.usecase.transactionStatusSuspend
import eu.quarivia.pay.sdk.domain.repository.ApiRepository
import eu.quarivia.pay.sdk.model.APCustomerFee
import eu.quarivia.pay.sdk.model.APEnvironmentType
import eu.quarivia.pay.sdk.model.APError
import eu.quarivia.pay.sdk.model.APErrorType
import eu.quarivia.pay.sdk.model.APGateway
import eu.quarivia.pay.sdk.model.APGatewayPaymentGroup
import eu.quarivia.pay.sdk.model.APPreTransaction
import eu.quarivia.pay.sdk.model.APRegulation
import eu.quarivia.pay.sdk.model.APTransactionData
import eu.quarivia.pay.sdk.model.APTransactionStatus
import eu.quarivia.pay.sdk.ui.style.AutopayUIStyle
import java.math.BigDecimal
import kotlinx.coroutines.runBlocking
import kotlin.jvm.JvmStatic

/**
 * Main API class
 */
object Autopay {

    /**
     * Initializes the SDK with the given configuration
     */
    @JvmStatic
    fun init(config: AutopayConfig) {
        // Environment: проставляем напрямую из конфигурации
        EnvironmentHolder.environment = when (config.environmentType) {
            // The when covers both environment types without an else, so a new APEnvironmentType
            // value needs a branch here.
            APEnvironmentType.DEV -> app.env.ApiEnvironment.DEV
            APEnvironmentType.PROD -> app.env.ApiEnvironment.PROD
        }


        GooglePayConfig.serviceId = config.serviceId

        GooglePayConfig.token = config.token

        // Set Auth header
        try {
            // A failure here is only logged and does not stop init; whether it is logged follows
            // the flag from any earlier init, since this call's enableLogging is applied further
            // down.
            AuthHeaderStore.token = config.token
        } catch (error: Throwable) {
            if (Logger.enabled.get()) {
                Logger.e("AuthorizationHeader", error.message ?: "", error)
            }
        }

        GooglePayConfig.currencies = config.currencies
        GooglePayConfig.acceptorId = config.acceptorId
        GooglePayConfig.contextPath = config.contextPath

        GooglePayConfig.regulationsFallbackLanguageCode = config.regulationsFallbackLanguageCode

        // Fixed value, not taken from the config.
        GooglePayConfig.version = "4.0"
        GooglePayConfig.merchantCountryCode = config.merchantCountryCode
        GooglePayConfig.googlePayMerchantId = config.googlePayMerchantId

        // Any environment other than PROD, which here is only DEV, marks Google Pay as test.
        GooglePayConfig.isTest = config.environmentType != APEnvironmentType.PROD
        // Log configuration
        Logger.enabled.set(config.enableLogging)

        // Clear caches and register services
        TimedGatewayCache.clear()
        // Both caches are emptied before being registered, so calling init again drops entries
        // fetched under the previous configuration.
        TimedRegulationsCache.clear()
        ServiceRegistry.services["GatewayCache"] = TimedGatewayCache
        ServiceRegistry.services["RegulationsCache"] = TimedRegulationsCache
        // Use cases below are stored under their class's simple name, the same key
        // regulationsSuspend builds when it looks its use case up.
        ServiceRegistry.services["ApiRepository"] = GatewayApiRepository()
        ServiceRegistry.services[GetGatewaysUseCase::class.java.simpleName] = GetGatewaysUseCase()
        ServiceRegistry.services[CustomerFeeUseCase::class.java.simpleName] = CustomerFeeUseCase()
        val apiRepository = "ApiRepository"
        // ProcessTransactionUseCase takes the repository directly, so it is read back from the
        // entry set just above; that order matters, and a failed cast throws ErrorMapper's error
        // for ApiRepository and aborts init before the flag is set.
        val repoForBlik = try {
            ServiceRegistry.services[apiRepository] as ApiRepository
        } catch (e: Exception) { throw ErrorMapper.map(ApiRepository::class.java) }
        ServiceRegistry.services[ProcessTransactionUseCase::class.java.simpleName] = ProcessTransactionUseCase(repoForBlik)
        ServiceRegistry.services[GetRegulationsUseCase::class.java.simpleName] = GetRegulationsUseCase()
        ServiceRegistry.services[GetTransactionStatusUseCase::class.java.simpleName] = GetTransactionStatusUseCase()
        ServiceRegistry.services[GetCustomerFeeUseCase::class.java.simpleName] = GetCustomerFeeUseCase()
        ServiceRegistry.services[app.domain.TransactionUseCase::class.java.simpleName] = app.domain.TransactionUseCase()
        ServiceRegistry.services[app.domain.GetPreTransactionUseCase::class.java.simpleName] = app.domain.GetPreTransactionUseCase()
        ServiceRegistry.services[app.domain.GetImageUseCase::class.java.simpleName] = app.domain.GetImageUseCase()
        ServiceRegistry.services[app.domain.GetGatewayUseCase::class.java.simpleName] = app.domain.GetGatewayUseCase()
        ServiceRegistry.services["ImageDownloader"] = app.image.ImageDownloader

        // Set last so no caller sees the SDK as ready while services are still being registered.
        GooglePayConfig.initialized.set(true)

    }

    @JvmStatic
    fun setUiStyle(style: AutopayUIStyle) {
        // Replaces the whole style; getCurrentUiStyle returns whatever was last set here.
        GooglePayConfig.uiStyle.value = style
    }

    @JvmStatic
    fun getCurrentUiStyle(): AutopayUIStyle {
        return GooglePayConfig.uiStyle.value
    }

    @JvmStatic
    fun updateFont(fontFamily: FontFamily) {
        GooglePayConfig.applyFont(fontFamily)
    }

    @JvmStatic
    fun updateFont(
        @FontRes typefaceResId: Int,
        @FontRes typefaceBoldResId: Int
    ) {
        // Two weights in one family: the first resource serves text at W400 and the second is
        // picked where W500 is requested.
        val light = Font(typefaceResId, FontWeight.W400)
        val bold = Font(typefaceBoldResId, FontWeight.W500)
        val customFont = FontFamily(light, bold)
        GooglePayConfig.applyFont(customFont)
    }

    @JvmStatic
    fun updateToken(newToken: String) {
        // Before init this only prints a stack trace and returns, leaving the token unchanged.
        if (!isInitialized()) return

        GooglePayConfig.token = newToken

        try {
            AuthHeaderStore.token = newToken
        } catch (error: Throwable) {
            if (Logger.enabled.get()) {
                Logger.e("AuthorizationHeader", error.message ?: "", error)
            }
        }
    }

    @JvmStatic
    fun setRegulationsHidden(hiddenList: Map<APGatewayPaymentGroup, Boolean>) {
        // The whole map is replaced, not merged: groups absent from hiddenList lose any earlier
        // flag, and an empty map clears them all.
        GooglePayConfig.hiddenRegulations.clear()
        for ((group, isHidden) in hiddenList) {
            GooglePayConfig.hiddenRegulations[group]=isHidden
        }
    }

    @JvmStatic
    fun setBLIKContentHeader(@StringRes value: Int) {
        // Stores the string resource id itself, not resolved text.
        GooglePayConfig.blikContentHeader.value = value
    }

    @JvmStatic
    fun setBankContentHeader(@StringRes value: Int) {
        GooglePayConfig.bankContentHeader.value = value
    }


    // ------ Blocking methods ------
    /**
     * Retrieve gateways list (blocking)
     */
    @JvmStatic
    fun getGatewaysListBlocking(): List<APGateway>? = runBlocking { gatewaysListBlocking() }

    /**
     * Retrieve regulations for gateway (blocking)
     */
    @JvmStatic
    fun getRegulationsForGatewayBlocking(gatewayId: Long): List<APRegulation>? =
        runBlocking { regulationsBlocking(gatewayId) }

    /**
     * Retrieve customer fee (blocking)
     */
    @JvmStatic
    fun getCustomerFeeForGatewayBlocking(
        gatewayId: Long,
        amount: BigDecimal
    ): APCustomerFee? = runBlocking { customerFeeBlocking(gatewayId, amount) }

    /**
     * Make transaction (blocking)
     */
    @JvmStatic
    fun makeTransactionBlocking(transactionData: APTransactionData): APPreTransaction? =
        runBlocking { app.usecase.makeTransactionBlocking(transactionData) }

    /**
     * Check transaction status (blocking)
     */
    @JvmStatic
    fun checkTransactionStatusBlocking(orderId: String): APTransactionStatus? =
        runBlocking { transactionStatusBlocking(orderId) }

    /**
     * Reports rather than throws: the exception is created only to print its stack trace, and
     * callers get false. The blocking methods above do not call it.
     */
    private fun isInitialized(): Boolean = if (!GooglePayConfig.initialized.get()) {
        IllegalStateException("Autopay SDK not initialized").printStackTrace()
        false
    } else {
        true
    }


    // ------ Suspend methods ------
    suspend fun <T> executeWithErrorMapping(block: suspend () -> T): T = try {
        block()
    } catch (e: Throwable) {
        // A GatewayError is converted by its own toApError; any other throwable, or a null
        // toApError result, becomes a GENERAL_ERROR carrying the message, or an empty string when
        // the message is null.
        throw (e as? GatewayError)?.toApError() ?: APError(
            APErrorType.GENERAL_ERROR,
            e.message.orEmpty()
        )
    }

    /**
     * Retrieve gateways list
     */
    @JvmSynthetic
    suspend fun getGatewaysList(): List<APGateway>? {
        // Before init completes, callers get null instead of an error and the use case is never
        // reached.
        if (!isInitialized()) return null
        return executeWithErrorMapping { gatewaysListSuspend() }
    }

    /**
     * Retrieve regulations for gateway
     */
    @JvmSynthetic
    suspend fun getRegulationsForGateway(gatewayId: Long): List<APRegulation>? {
        if (!isInitialized()) return null
        // Any failure inside regulationsSuspend, including a missing registry entry, reaches the
        // caller as an APError.
        return executeWithErrorMapping { regulationsSuspend(gatewayId) }
    }


    /**
     * Retrieve customer fee
     */
    @JvmSynthetic
    suspend fun getCustomerFeeForGateway(gatewayId: Long, amount: BigDecimal): APCustomerFee? {
        if (!isInitialized()) return null
        return executeWithErrorMapping { customerFeeSuspend(gatewayId, amount) }
    }

    /**
     * Make transaction
     */
    @JvmSynthetic
    suspend fun makeTransaction(transactionData: APTransactionData): APPreTransaction? {
        if (!isInitialized()) return null
        // Same guard and error mapping as the other suspend calls; the transaction is only
        // attempted once init has set the flag.
        return executeWithErrorMapping { makeTransactionSuspend(transactionData) }
    }

    /**
     * Check transaction status
     */
    @JvmSynthetic
    suspend fun checkTransactionStatus(orderId: String): APTransactionStatus? {
        if (!isInitialized()) return null
        return executeWithErrorMapping { transactionStatusSuspend(orderId) }
    }
}
