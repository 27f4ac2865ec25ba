/*
 * Function object passing any Throwable straight to the state's handleExpiredToken.
 */
package app.regulation.ui

internal class ExpiredTokenRef2(private val vm: PaymentBoxState) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) { vm.handleExpiredToken(e) }
}
