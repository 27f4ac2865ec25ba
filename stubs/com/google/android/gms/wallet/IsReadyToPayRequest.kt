/*
 * Stand-in for the Google Pay wallet library (com.google.android.gms.wallet), which no registry
 * serves: a readiness request, kept as its JSON text.
 */
package com.google.android.gms.wallet

class IsReadyToPayRequest private constructor(private val json: String) {

    companion object {
        @JvmStatic
        fun fromJson(json: String): IsReadyToPayRequest = IsReadyToPayRequest(json)
    }
}
