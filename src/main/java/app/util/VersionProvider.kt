/*
 * The SDK version sent with backend requests.
 */
package app.util

import app.config.GooglePayConfig

object VersionProvider {

    fun getVersion(): String = GooglePayConfig.version
}
