package utils

import android.app.Activity
import android.content.Context
import android.os.Bundle

object PermissionUtils {
    /** What the welcome screen is opened with: the extras (a deep link, a push) the start screen received. */
    @JvmStatic
    fun getWelcomeExtra(activity: Activity): Bundle? = activity.intent?.extras

    /** The screen's width in pixels. */
    @JvmStatic
    fun screenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    /** The dimension [res] in whole pixels. */
    @JvmStatic
    fun dimenPx(context: Context, res: Int): Int = context.resources.getDimensionPixelSize(res)
}
