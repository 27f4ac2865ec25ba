/*
 * Function object that forwards every thrown error to handleExpiredToken.
 */
package app.regulation.ui

private class ExpiredTokenRef1(private val vm: PaymentBoxState) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) { vm.handleExpiredToken(e) }
}
