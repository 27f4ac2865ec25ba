/*
 * Error callback that hands each Throwable to handleExpiredToken on the state.
 */
package app.regulation.ui

private class ExpiredTokenRef4(private val vm: PaymentBoxState) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) { vm.handleExpiredToken(e) }
}
