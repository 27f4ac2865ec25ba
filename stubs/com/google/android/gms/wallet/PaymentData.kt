/*
 * Stand-in for the Google Pay wallet library (com.google.android.gms.wallet), which no registry
 * serves: the payment sheet's answer as JSON. The stand-in sheet never pays, so none is made.
 */
package com.google.android.gms.wallet

class PaymentData private constructor(private val json: String) {

    fun toJson(): String = json
}
