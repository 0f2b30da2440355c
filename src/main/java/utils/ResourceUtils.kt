package utils

import androidx.fragment.app.Fragment

/** Reads resources for a fragment. */
object ResourceUtils {
    fun getDimensionPixelSize(fragment: Fragment, dimenId: Int): Int = fragment.resources.getDimensionPixelSize(dimenId)
}
