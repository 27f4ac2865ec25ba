/*
 * Finds the ApiRepository that Autopay.init registered, for the use cases that look it up lazily.
 */
package app.domain

import app.config.ServiceRegistry
import app.error.ErrorMapper
import eu.quarivia.pay.sdk.domain.repository.ApiRepository

/** Throws ErrorMapper's error when no ApiRepository is registered. */
internal fun registeredApiRepository(): ApiRepository =
    try {
        ServiceRegistry.services["ApiRepository"] as ApiRepository
    } catch (e: Exception) {
        throw ErrorMapper.map(ApiRepository::class.java)
    }
