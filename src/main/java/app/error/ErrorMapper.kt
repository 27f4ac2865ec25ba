/*
 * Builds the error thrown when a service looked up in ServiceRegistry is missing or of another type.
 */
package app.error

object ErrorMapper {

    fun map(clazz: Class<*>): Throwable = GatewayError.missingDependency(clazz)
}
