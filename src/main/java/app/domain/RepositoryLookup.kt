/*
 * Finds what Autopay.init registered: the ApiRepository, for the use cases that look it up lazily,
 * and the use cases, for the view models.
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

/**
 * The use case that Autopay.init registered under its class's simple name, for the view models
 * and the suspend functions of app.usecase;
 * throws ErrorMapper's error when there is none.
 */
inline fun <reified T : Any> registeredUseCase(): T =
    ServiceRegistry.services[T::class.java.simpleName] as? T ?: throw ErrorMapper.map(T::class.java)
