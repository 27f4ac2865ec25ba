/*
 * What the DCC dialog shows and a DCC payment carries: the result of the DCC check.
 */
package dcc

typealias DccData = app.model.DccResult
