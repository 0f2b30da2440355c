/*
 * Converts dp to pixels with the system display density, truncating the product.
 */
package units

import android.content.res.Resources

object DpUtils {
    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()
}
