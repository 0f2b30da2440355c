/*
 * Static helpers for Java callers that show or hide views, convert sizes and read colours. show
 * and hide both go through setVisible.
 */
package utils

import android.view.View
import androidx.core.content.ContextCompat

/** Small view helpers shared by the screens. */
object ViewUtils {
    @JvmStatic
    fun setVisible(view: View?, visible: Boolean) {
        // A null view is ignored. Hiding uses GONE, so the view also gives up its space in the
        // layout.
        view?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    @JvmStatic
    fun show(view: View?) = setVisible(view, true)

    @JvmStatic
    fun hide(view: View?) = setVisible(view, false)

    @JvmStatic
    fun dpToPx(view: View, dp: Int): Int = utils.dpToPx(view.context, dp)

    /** The colour resource [colorRes] in [view]'s theme. */
    @JvmStatic
    fun getColor(view: View, colorRes: Int): Int = androidx.core.content.ContextCompat.getColor(view.context, colorRes)

    @JvmStatic
    fun getDimensionPixelSize(view: View, dimenRes: Int): Int = view.resources.getDimensionPixelSize(dimenRes)
}
