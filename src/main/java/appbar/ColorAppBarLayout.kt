package appbar

import android.content.Context
import android.graphics.Color
import androidx.appcompat.widget.Toolbar
import com.google.android.material.appbar.AppBarLayout
import kotlin.math.abs

/**
 * Colours a collapsing app bar's toolbar: over the header image the title is white or black as the image is
 * dark or light; once collapsed it takes [textColor].
 */
class ColorAppBarLayout(context: Context, private val textColor: Int, private val toolbar: Toolbar) :
    AppBarLayout.OnOffsetChangedListener {
    private var imageDark = true
    private var collapsed = false

    fun setImageDark(dark: Boolean) {
        imageDark = dark
        apply()
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        collapsed = appBarLayout.totalScrollRange > 0 && abs(verticalOffset) >= appBarLayout.totalScrollRange
        apply()
    }

    private fun apply() {
        toolbar.setTitleTextColor(if (collapsed) textColor else if (imageDark) Color.WHITE else Color.BLACK)
    }
}
