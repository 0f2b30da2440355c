package units

import android.content.Context
import kotlin.math.roundToInt

object DimensionUtils {
    /** [dp] density-independent pixels in pixels of the screen of [context]. */
    @JvmStatic
    fun dpToPx(dp: Float, context: Context): Int = (dp * context.resources.displayMetrics.density).roundToInt()
}
