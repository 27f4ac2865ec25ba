/*
 * Gives access to the regulations of a gateway; callers read them through its repository.
 */
package app.domain

import eu.quarivia.pay.sdk.domain.repository.ApiRepository

class GetRegulationsUseCase {

    val repository: ApiRepository by lazy { registeredApiRepository() }
}
