/*
 * CustomerFeeUseCase is the name Autopay.init also registers GetCustomerFeeUseCase under.
 */
package app.domain

typealias CustomerFeeUseCase = GetCustomerFeeUseCase
