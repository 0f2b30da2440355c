/*
 * One heart-rate range with inclusive bounds and its display colour.
 */
package app.heartrate

import androidx.annotation.ColorInt

data class HeartRateZone(val lowerBound: Int, val upperBound: Int, @ColorInt val color: Int)
