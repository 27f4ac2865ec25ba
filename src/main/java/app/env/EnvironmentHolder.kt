/*
 * The environment the SDK talks to, set by Autopay.init.
 */
package app.env

object EnvironmentHolder {

    @Volatile
    var environment: ApiEnvironment = ApiEnvironment.PROD
}
