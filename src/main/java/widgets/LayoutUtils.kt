package widgets

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/** Small layout helpers: inflate a row into its list, set a view's background resource. */
object LayoutUtils {
    fun inflate(parent: ViewGroup, layoutRes: Int, attachToRoot: Boolean): View =
        LayoutInflater.from(parent.context).inflate(layoutRes, parent, attachToRoot)

    /** Sets [view]'s background to the drawable [backgroundRes] (0 clears it). */
    fun setBackground(view: View?, backgroundRes: Int) {
        view?.setBackgroundResource(backgroundRes)
    }
}
