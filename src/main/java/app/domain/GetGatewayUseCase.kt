/*
 * Registered by Autopay.init beside the other use cases; nothing reads it yet.
 */
package app.domain

class GetGatewayUseCase
