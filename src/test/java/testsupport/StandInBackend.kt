/*
 * Starts the backend stand-in (stubs/backend/server.py) once for the test run on a free port of
 * 127.0.0.1, and points the SDK at it through the autopay.backend.url property.
 */
package testsupport

import app.env.ApiEnvironment
import eu.quarivia.pay.sdk.Autopay
import eu.quarivia.pay.sdk.AutopayConfig
import eu.quarivia.pay.sdk.model.APEnvironmentType

object StandInBackend {

    private var process: Process? = null

    /** The stand-in's address, ending in "/". */
    val url: String by lazy { start() }

    private fun start(): String {
        val started = ProcessBuilder("python3", "stubs/backend/server.py", "0")
            .redirectErrorStream(true)
            .apply { environment()["AUTOPAY_STUB_QUIET"] = "1" }
            .start()
        process = started
        Runtime.getRuntime().addShutdownHook(Thread { started.destroy() })
        val line = started.inputStream.bufferedReader().readLine() ?: error("the stand-in did not start")
        val address = line.substringAfter("listening on ").trim()
        // Keep reading so the stand-in never blocks on a full pipe.
        Thread { started.inputStream.bufferedReader().forEachLine { } }.apply { isDaemon = true }.start()
        System.setProperty(ApiEnvironment.BACKEND_URL_PROPERTY, address)
        return address
    }

    /** Stops the stand-in, as a host would see a backend that is down. */
    fun stop() {
        process?.destroy()
        process?.waitFor()
    }

    /** Initializes the SDK against the stand-in the way an app does. */
    fun initSdk(currencies: List<String> = listOf("PLN")) {
        url
        Autopay.init(
            AutopayConfig(
                environmentType = APEnvironmentType.DEV,
                serviceId = "102030",
                token = "test-token",
                currencies = currencies,
                acceptorId = "102030",
                contextPath = "/payment",
                regulationsFallbackLanguageCode = "PL",
                merchantCountryCode = "PL",
                googlePayMerchantId = null,
                enableLogging = false,
            )
        )
    }
}
