package app.ui.loading

import com.solnotor.lorlalia.fninefitnesstraining.R

/** Drawables the screens show by name. */
object DrawableIds {
    val favoriteOn = R.drawable.ic_favorite_fill
    val favoriteOff = R.drawable.ic_favorite
}
