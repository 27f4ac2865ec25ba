/*
 * Function object forwarding any throwable to the session's expired-token handling.
 */
package cardactivation

class TokenExpiryHandler(
    private val session: TokenSession,
) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        session.handleExpiredToken(throwable)
    }
}
