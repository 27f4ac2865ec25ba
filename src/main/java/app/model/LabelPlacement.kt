/*
 * Where a regulation label is placed: the same five placements the regulation UI lays out.
 */
package app.model

typealias LabelPlacement = app.regulation.model.BannerPosition
