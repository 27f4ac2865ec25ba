/*
 * The bank section's name for the events it sends.
 */
package bank.ui

import app.regulation.ui.Event

typealias GatewayListAction = Event
