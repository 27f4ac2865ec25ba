/*
 * Wraps the state so each error goes to its handleExpiredToken.
 */
package app.regulation.ui

private class ExpiredTokenRef3(private val vm: PaymentBoxState) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) { vm.handleExpiredToken(e) }
}
