/*
 * Maps short property names to the measures screen's string resource ids, each read once when the
 * object initialises.
 */
package app.ui.loading

import com.solnotor.lorlalia.fninefitnesstraining.R

/** Strings the screens show by name. */
object StringIds {
    val noValue = R.string.measures_no_value
    val favorite = R.string.measures_favorite
    val favoriteRemove = R.string.measures_favorite_remove
    val monthLabel = R.string.measures_month
    val yearLabel = R.string.measures_year
}
