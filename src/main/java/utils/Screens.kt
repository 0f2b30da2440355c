package utils

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/** The screen's width in pixels. */
val Activity.screenWidth: Int get() = resources.displayMetrics.widthPixels

/** [dp] density-independent pixels in pixels. */
fun Context.px(dp: Int): Int = dpToPx(this, dp)

/** Inflates [layoutRes] with this group as its parent, without attaching it. */
fun ViewGroup.inflate(layoutRes: Int, attachToRoot: Boolean = false): View =
    LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)

object ActivityUtils {
    /** Shows [fragment] in [containerId] in place of what it held. */
    fun showFragment(activity: FragmentActivity, fragment: Fragment, containerId: Int, addToBackStack: Boolean) {
        activity.supportFragmentManager.beginTransaction().replace(containerId, fragment).apply {
            if (addToBackStack) addToBackStack(null)
        }.commit()
    }
}

object FragmentUtils {
    /** Adds [fragment] to [containerId]. */
    fun addFragment(activity: FragmentActivity, fragment: Fragment, containerId: Int, addToBackStack: Boolean) {
        activity.supportFragmentManager.beginTransaction().add(containerId, fragment).apply {
            if (addToBackStack) addToBackStack(null)
        }.commit()
    }
}

/** A message dialog with an OK button. */
fun showDialog(context: Context, message: String?) {
    androidx.appcompat.app.AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show()
}
