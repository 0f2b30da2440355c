package utils

import android.app.Activity
import android.os.Bundle

object PermissionUtils {
    /** What the welcome screen is opened with: the extras (a deep link, a push) the start screen received. */
    @JvmStatic
    fun getWelcomeExtra(activity: Activity): Bundle? = activity.intent?.extras
}
