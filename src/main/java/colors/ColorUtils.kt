package colors

import android.graphics.Color

object ColorUtils {
    /** [color] with the alpha given in hex, e.g. "50". */
    fun withAlpha(color: Int, alphaHex: String): Int =
        Color.argb(alphaHex.toInt(16), Color.red(color), Color.green(color), Color.blue(color))
}
