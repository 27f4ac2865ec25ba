/*
 * The load state of an item whose value type the screen does not fix.
 */
package app.style

import state.ItemState

typealias AmountState = ItemState<*>
