package ui

import android.view.View

/** Hides the view (GONE). */
fun hide(view: View) {
    view.visibility = View.GONE
}

/** Shows the view. */
fun show(view: View) {
    view.visibility = View.VISIBLE
}
