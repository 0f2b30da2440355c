package utils

import android.content.Context
import android.view.View

/** [dp] density-independent pixels in pixels on this screen. */
fun dpToPx(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

fun View.dpToPx(dp: Int): Int = dpToPx(context, dp)

fun toPx(view: View, dp: Int): Int = dpToPx(view.context, dp)
