/*
 * Implements ApiRepository by building requests from APGooglePayConfig and the current
 * environment's endpoints, posting them through BackendClient.executePostRequest, and mapping
 * the responses into SDK model types. Gateway lists and regulations are read through a cache: the
 * cache is tried first, the network is called on a miss or an empty result, and the fresh value is
 * written back. Cache failures are only logged, while network failures reach the caller. Both
 * caches are taken from ServiceRegistry when the repository is constructed, so they must be
 * registered before it is created. Card calls (DCC check, payment token) use the trustPartner
 * endpoint; all other calls use gatewayEndpoint.
 */
package app.api

import eu.quarivia.pay.sdk.domain.repository.ApiRepository
import eu.quarivia.pay.sdk.domain.repository.GatewayCache
import eu.quarivia.pay.sdk.domain.repository.RegulationsCache
import eu.quarivia.pay.sdk.model.APCardData
import eu.quarivia.pay.sdk.model.APCustomerFee
import eu.quarivia.pay.sdk.model.APGateway
import eu.quarivia.pay.sdk.model.APPreTransaction
import eu.quarivia.pay.sdk.model.APRecurringAction
import eu.quarivia.pay.sdk.model.APResult
import eu.quarivia.pay.sdk.model.APTransactionData
import eu.quarivia.pay.sdk.model.APTransactionStatus
import app.config.GooglePayConfig as APGooglePayConfig
import app.config.ServiceRegistry
import app.env.EnvironmentHolder
import app.error.GatewayError
import app.error.GatewayErrorType
import app.json.JsonMappers
import app.model.LabelPlacement
import app.model.Label
import app.model.DccResult
import app.model.Regulation
import app.model.RegulationsList
import app.model.ServiceModel
import app.model.DccState
import app.network.BackendClient
import app.network.NetworkUtils
import app.request.CustomerFeeRequest
import app.request.DccCheckRequest
import app.request.GatewaysListRequest
import app.request.LegalDataRequest
import app.request.PaymentTokenRequest
import app.request.TransactionRequest
import app.request.TransactionStatusRequest
import app.response.CustomerFeeResponse
import app.response.DccStateResponse
import app.response.GatewaysListResponse
import app.response.LegalDataResponse
import app.response.PaymentResponse
import app.response.PaymentTokenResponse
import app.response.ServiceTypeEnum
import app.response.TransactionStatusEnum
import app.response.TransactionStatusResponse
import app.log.Logger
import app.util.VersionProvider
import app.util.transformToGrossiRequestPrice
import java.math.BigDecimal
import java.util.Locale

class GatewayApiRepository : ApiRepository {

    /**
     * Resolved once, at construction. Any exception from the lookup or the cast, including a null
     * entry cast to the non-null type, becomes a missing-dependency GatewayError, so the
     * repository cannot exist without this cache.
     */
    private val gatewayCache: GatewayCache =
        try {
            ServiceRegistry.services["GatewayCache"] as GatewayCache
        } catch (e: Exception) {
            throw GatewayError.missingDependency(GatewayCache::class.java)
        }

    private val regulationsCache: RegulationsCache =
        try {
            ServiceRegistry.services["RegulationsCache"] as RegulationsCache
        } catch (e: Exception) {
            throw GatewayError.missingDependency(RegulationsCache::class.java)
        }

    /**
     * The cache key is the service id plus the currencies joined with ", ". For example,
     * currencies ["A", "B"] give "A, B". put uses the same string, so both steps must build it the
     * same way.
     */
    override suspend fun getGatewaysList(): List<APGateway> {
        var gateways: List<APGateway>?

        try {
            gateways = gatewayCache.get(APGooglePayConfig.serviceId, APGooglePayConfig.currencies.joinToString(", "))
            // An empty cached list counts as a miss, so it never stops a fresh fetch.
            if (!gateways.isNullOrEmpty()) {
                return gateways
            }
        } catch (e: Exception) {
            Logger.logException(GatewayApiRepository::class.java.simpleName, e)
        }

        // Errors from the fetch are not caught here. They reach the caller, and nothing is written
        // to the cache.
        gateways = fetchGatewaysList()

        try {
            gatewayCache.put(
                APGooglePayConfig.serviceId,
                APGooglePayConfig.currencies.joinToString(", "),
                gateways
            )
        } catch (e: Exception) {
            Logger.logException(gateways.javaClass.simpleName, e)
        }

        return gateways
    }

    override suspend fun getCustomerFee(
        merchantId: Long,
        amount: BigDecimal
    ): APCustomerFee {

        // Only the first currency is sent. first() throws if currencies is
        // empty. The amount goes through transformToGrossiRequestPrice before it is serialized.
        val url = EnvironmentHolder.environment.gatewayEndpoint + "webapi/fee/customer"

        val headers = NetworkUtils.jsonHeaders

        val data = JsonMappers.objectMapper().writeValueAsString(
            CustomerFeeRequest(
                APGooglePayConfig.sourceId,
                APGooglePayConfig.serviceId,
                VersionProvider.getVersion(),
                APGooglePayConfig.currencies.first(),
                merchantId.toString(),
                amount.transformToGrossiRequestPrice()
            )
        )

        val response =
            BackendClient.executePostRequest(
                url,
                CustomerFeeResponse::class.java,
                data,
                headers
            )

        // Only payerFee and merchantFee are carried over from the response.
        return APCustomerFee(
            response.payerFee,
            response.merchantFee
        )
    }

    override suspend fun getRegulations(serviceId: Long): RegulationsList {

        var regulations: RegulationsList?

        try {
            // The default locale's language, for example "pl", is part of the cache key together
            // with the service and gateway ids.
            val languageCode = Locale.getDefault().language

            regulations = regulationsCache.get(
                serviceId.toString(),
                APGooglePayConfig.serviceId,
                languageCode
            )
            // A cached list with no regulations is treated as a miss, like an empty gateway list.
            if (
                regulations != null &&
                    regulations.regulationList.isNotEmpty()
            ) {
                return regulations
            }
        } catch (e: Exception) {
            Logger.logException(
                GatewayApiRepository::class.java.simpleName,
                e
            )
        }

        // The locale is read again at each step. The network request gets the uppercased code (for
        // example "PL"), while the cache get and put use the form returned by Locale.
        val languageCode = Locale.getDefault().language

        // May issue a second request in the fallback language. The result stored below is then
        // keyed under the device language, not the fallback.
        regulations = fetchRegulations(serviceId, languageCode.uppercase())

        try {
            val languageCode = Locale.getDefault().language

            regulationsCache.put(
                serviceId.toString(),
                APGooglePayConfig.serviceId,
                languageCode,
                regulations
            )
        } catch (e: Exception) {
            Logger.logException(
                regulations.javaClass.simpleName,
                e
            )
        }

        return regulations
    }

    override suspend fun makePayment(
        paymentData: APTransactionData
    ): APPreTransaction {
        try {
            // One leading slash is dropped from contextPath before it is appended. For example, an
            // endpoint ending in "/" plus "/pay" gives "<endpoint>pay" rather than a double slash.
            val url =
                "${EnvironmentHolder.environment.gatewayEndpoint}" +
                        APGooglePayConfig.contextPath
                            .let {
                                if (it.startsWith("/")) it.substring(1)
                                else it
                            }

            val headers = NetworkUtils.formUrlEncodedHeaders

            // The transaction fields are sent as a form-encoded body built by toQueryString, with
            // the source and gateway ids from configuration.
            val dataMap =
                TransactionRequest(paymentData, APGooglePayConfig.sourceId, APGooglePayConfig.serviceId)
                    .toParams()

            val data = dataMap.toQueryString()

            // PaymentToken is passed as a sensitive key, and the reply is parsed with the
            // dedicated response mapper.
            val response =
                BackendClient.executePostRequest(
                    url,
                    PaymentResponse::class.java,
                    data,
                    headers,
                    objectMapper = JsonMappers.responseMapper,
                    sensitiveKeys = setOf("PaymentToken")
                )

            return response.toAPResult()
        } catch (e: GatewayError) {
            e.orderId = paymentData.orderId
            throw e
        }
    }

    override suspend fun checkTransactionStatus(
        orderId: String
    ): APTransactionStatus {
        // The order id and gateway id are sent as JSON with the transaction-status headers.
        val url = EnvironmentHolder.environment.gatewayEndpoint + "webapi/transactionStatus"

        val headers = NetworkUtils.transactionStatusHeaders

        val data = JsonMappers.objectMapper().writeValueAsString(
            TransactionStatusRequest(orderId, APGooglePayConfig.serviceId)
        )

        val response =
            BackendClient.executePostRequest(
                url,
                TransactionStatusResponse::class.java,
                data,
                headers,
                objectMapper = JsonMappers.responseMapper
            )

        // Missing text fields become empty strings, while amount and currency pass through as
        // returned. A null or empty transactions list throws EMPTY_TRANSACTION_ERROR instead of
        // returning a status.
        return APTransactionStatus(
            response.merchantName.orEmpty(),
            response.orderId.orEmpty(),
            response.amount,
            response.currency,
            response.description.orEmpty(),
            if (response.transactions.orEmpty().isNotEmpty())
                response.transactions.orEmpty().map { transaction ->
                    APTransactionStatus.Transaction(
                        transaction.transactionId,
                        transaction.alias,
                        transaction.amount,
                        transaction.currency,
                        transaction.paymentDate,
                        transaction.reasonCode.orEmpty(),
                        // SUCCESS and SETTLED give SUCCESS; REJECTED and CANCELLED give FAILURE.
                        when (transaction.status) {
                            TransactionStatusEnum.SUCCESS -> APResult.SUCCESS
                            TransactionStatusEnum.SUCCESS_MANY -> APResult.SUCCESS_MANY
                            TransactionStatusEnum.PENDING -> APResult.PENDING
                            TransactionStatusEnum.FAILURE -> APResult.FAILURE
                            TransactionStatusEnum.REJECTED -> APResult.FAILURE
                            TransactionStatusEnum.SETTLED -> APResult.SUCCESS
                            TransactionStatusEnum.CANCELLED -> APResult.FAILURE
                        },
                        transaction.reasonMessage.orEmpty()
                    )
                }
            else throw GatewayError(
                GatewayErrorType.EMPTY_TRANSACTION_ERROR,
                Throwable("Transaction does not exist")
            )
        )
    }

    override suspend fun checkDccState(
        amount: BigDecimal,
        cardData: APCardData,
        action: APRecurringAction?
    ): DccResult {
        try {
            // Sends the amount, card data, recurring action, service id and first
            // currency as JSON with the widget headers. The card number, code and payment token are
            // listed as sensitive keys.
            val url = EnvironmentHolder.environment.trustPartner + "external/gateway/api/widget/check-dcc"

            val data = JsonMappers.objectMapper().writeValueAsString(
                DccCheckRequest(
                    amount,
                    cardData,
                    action,
                    APGooglePayConfig.serviceId,
                    APGooglePayConfig.currencies.first()
                )
            )

            val headers = NetworkUtils.widgetHeaders

            val response =
                BackendClient.executePostRequest(
                    url,
                    DccStateResponse::class.java,
                    data,
                    headers,
                    sensitiveKeys = setOf("cardNumber", "code", "paymentToken")
                )

            // The card data is passed on to toDccState together with the response.
            return response.toDccState(cardData)
        } catch (e: Throwable) {
            // The error message may still carry a DCC state body
            return try {
                // The error message is parsed as a DccStateResponse body. A null or non-JSON
                // message makes readValue throw, which leads to the inner catch.
                JsonMappers.objectMapper().readValue(
                    e.message,
                    DccStateResponse::class.java
                ).toDccState(cardData)
            } catch (parseError: Exception) {
                // The parse failure is dropped, and the original error is rethrown so the caller
                // sees the real cause.
                throw e
            }
        }
    }

    override suspend fun getCardPaymentToken(
        cardData: APCardData,
        action: DccState,
        orderId: String?,
        credentialId: String?
    ): String {
        // orderId and credentialId carry the DCC currency and offer id. When orderId is null, the
        // first currency is sent in its place; credentialId is passed as given.
        val url = EnvironmentHolder.environment.trustPartner + "external/gateway/api/widget/get-payment-token"

        val data = JsonMappers.objectMapper().writeValueAsString(
            PaymentTokenRequest(
                cardData,
                action,
                orderId ?: APGooglePayConfig.currencies.first(),
                credentialId
            )
        )

        val headers = NetworkUtils.widgetHeaders

        val response = BackendClient.executePostRequest(
            url,
            PaymentTokenResponse::class.java,
            data,
            headers,
            sensitiveKeys = setOf("cardNumber", "code", "paymentToken")
        )

        // A token is returned only when both trustData and its token are present.
        response.trustData?.token?.let { return it }

        // Any response without a token becomes a CONNECTION_ERROR whose text is the status code
        // and message. For example, 400 and "Bad Request" give "400 Bad Request".
        throw GatewayError(
            GatewayErrorType.CONNECTION_ERROR,
            Throwable("${response.statusCode} ${response.message}")
        )
    }

    private suspend fun fetchGatewaysList(): List<APGateway> {
        // Called only on a gateway-list cache miss. The currencies are sent in the same
        // ", "-joined form as the cache key.
        val url = EnvironmentHolder.environment.gatewayEndpoint + "gatewaysList"

        val headers = NetworkUtils.jsonHeaders

        val data = JsonMappers.objectMapper().writeValueAsString(
            GatewaysListRequest(
                APGooglePayConfig.sourceId,
                APGooglePayConfig.serviceId,
                VersionProvider.getVersion(),
                APGooglePayConfig.currencies.joinToString(", ")
            )
        )

        val response =
            BackendClient.executePostRequest(url, GatewaysListResponse::class.java, data, headers)

        return response.getAuthMethods()
    }

    private suspend fun fetchRegulations(
        serviceId: Long,
        languageCode: String
    ): RegulationsList {
        // languageCode is uppercased again here, so it reaches the request uppercased whether it
        // comes from getRegulations or from the fallback retry.
        val url = EnvironmentHolder.environment.gatewayEndpoint + "legalData"

        val headers = NetworkUtils.jsonHeaders

        val data = JsonMappers.objectMapper().writeValueAsString(
            LegalDataRequest(
                APGooglePayConfig.sourceId,
                APGooglePayConfig.serviceId,
                VersionProvider.getVersion(),
                languageCode.uppercase(),
                serviceId.toString()
            )
        )

        val response =
            BackendClient.executePostRequest(url, LegalDataResponse::class.java, data, headers)

        // Maps the legal-data response into the app model. A missing regulation version becomes an
        // empty string.
        val regulations =
            RegulationsList(
                response.serviceId,
                response.messageId,
                response.gatewayId,
                response.language,
                when (response.serviceType) {
                    // The when has no else branch, so it covers every ServiceTypeEnum constant;
                    // adding one requires a new branch here.
                    ServiceTypeEnum.payer -> ServiceModel.PAYER
                    ServiceTypeEnum.merchant -> ServiceModel.MERCHANT
                },
                response.regulations.map { regulation ->
                    Regulation(
                        regulation.id,
                        regulation.type,
                        regulation.url ?: "",
                        regulation.labels.map { label ->
                            Label(
                                label.id,
                                label.inputLabel,
                                when (label.placement) {
                                    "NEAR_PAYWALL" -> LabelPlacement.PAYMENT_INFO
                                    "TOP_OF_PAGE" -> LabelPlacement.TOP
                                    "ABOVE_BUTTON" -> LabelPlacement.PAYMENT_FORM
                                    "BOTTOM_OF_PAGE" -> LabelPlacement.BOTTOM
                                    // Label positions are matched by exact string. For example,
                                    // "NEAR_PAYWALL" maps to PAYMENT_INFO, and null or any
                                    // unknown value falls to MIDDLE.
                                    null -> LabelPlacement.MIDDLE
                                    else -> LabelPlacement.MIDDLE
                                },
                                label.showCheckbox,
                                label.checkboxRequired
                            )
                        }
                    )
                }
            )

        // No regulations in the requested language: retry with the fallback language
        return if (
            regulations.regulationList.isEmpty() &&
            !languageCode.equals(APGooglePayConfig.regulationsFallbackLanguageCode, true)
        ) {
            // The recursion stops after at most one extra request. The retry's language equals the
            // fallback code (compared ignoring case), so an empty fallback result is returned as
            // it is.
            fetchRegulations(serviceId, APGooglePayConfig.regulationsFallbackLanguageCode)
        } else regulations
    }

    /**
     * Each entry becomes "&key=value" with its value inserted as it stands. For example, {a=1,
     * b=2} gives "&a=1&b=2", with a leading ampersand.
     */
    private fun Map<String, String>.toQueryString(): String {
        return this
            .map { "&${it.key}=${it.value}" }
            .joinToString("")
    }
}
