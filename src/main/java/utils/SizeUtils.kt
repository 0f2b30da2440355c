package utils

import androidx.fragment.app.Fragment

/** Sizes read from the app's dimension resources. */
object SizeUtils {
    /** The dimension [res] in whole pixels, from the fragment's resources. */
    @JvmStatic
    fun getDimensionPx(fragment: Fragment, res: Int): Int = fragment.resources.getDimensionPixelSize(res)
}
