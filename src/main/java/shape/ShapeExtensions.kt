package shape

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/** Clips this view (and its background) to a rounded rectangle of [radius] pixels. */
fun View.setCornerRadius(radius: Int) {
    outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            outline.setRoundRect(0, 0, view.width, view.height, radius.toFloat())
        }
    }
    clipToOutline = true
}
