package extensions

import android.util.Log
import android.view.View
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import java.util.Calendar
import java.util.Date

/** The fragment of class [cls] this screen shows, or null. */
fun <T : Fragment> FragmentActivity.findFragment(cls: Class<T>): T? =
    supportFragmentManager.fragments.firstOrNull { cls.isInstance(it) }?.let { cls.cast(it) }

/** Shows [fragment] in [containerViewId] in place of what it held; on the back stack when [addToBackStack]. */
fun FragmentActivity.replaceFragment(fragment: Fragment, containerViewId: Int, addToBackStack: Boolean) {
    supportFragmentManager.beginTransaction().replace(containerViewId, fragment, fragment.javaClass.simpleName).apply {
        if (addToBackStack) addToBackStack(null)
    }.commit()
}

fun show(view: View?) {
    view?.visibility = View.VISIBLE
}

fun hide(view: View?) {
    view?.visibility = View.GONE
}

/** Hides the status and navigation bars; they come back for a while on a swipe. */
fun FragmentActivity.hideSystemUi() {
    WindowInsetsControllerCompat(window, window.decorView).hide(WindowInsetsCompat.Type.systemBars())
}

/** Lets the screen draw under the system bars, as a full-screen player does. */
fun FragmentActivity.setImmersiveMode() {
    WindowCompat.setDecorFitsSystemWindows(window, false)
    WindowInsetsControllerCompat(window, window.decorView).systemBarsBehavior =
        WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
}

/** The day of the year of this date (1 for the 1st of January). */
fun Date.getDayOfYear(): Int = Calendar.getInstance().apply { time = this@getDayOfYear }.get(Calendar.DAY_OF_YEAR)

fun logDebug(message: String, tag: String = "App") {
    Log.d(tag, message)
}

fun logInfo(tag: String = "App", message: String) {
    Log.i(tag, message)
}
