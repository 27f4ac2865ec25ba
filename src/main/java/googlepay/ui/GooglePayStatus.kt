/*
 * Payment-status kinds of the Google Pay section: the Google Pay authorization failed, or a card
 * was added and its pay token is ready. GooglePayPaymentBox turns each into an event.
 */
package googlepay.ui

import state.ItemState

class AuthorizeFailure : ItemState<Nothing>()

class CardAdded(val payToken: String) : ItemState<Nothing>()
