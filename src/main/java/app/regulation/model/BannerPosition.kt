/*
 * Where a regulation label is placed. The backend gives five placements; the screens draw the last
 * two with the bottom and middle banners.
 */
package app.regulation.model

enum class BannerPosition { TOP, BOTTOM, MIDDLE, PAYMENT_FORM, PAYMENT_INFO }
