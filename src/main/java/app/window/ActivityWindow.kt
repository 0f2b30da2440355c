/*
 * Window-geometry helpers for an Activity. The navigation bar's side is inferred from the display
 * rotation, and its thickness is the gap between the real display size and the usable size along
 * that side. The status bar height is read from the decor view's visible frame.
 */
package app.window

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.view.Surface
import android.view.ViewGroup
import android.view.WindowManager
import com.solnotor.lorlalia.v2.features.shared.flashbar.util.NavigationBarPosition

private fun Activity.getRealDisplaySize(): Point {
    return Point().also {
        (getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getRealSize(it)
    }
}

private fun Activity.getDisplaySize(): Point {
    return Point().also {
        (getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getSize(it)
    }
}

fun Activity.getNavigationBarPosition(): NavigationBarPosition {
    // ROTATION_180 and any other value fall through to TOP.
    return when (windowManager.defaultDisplay.rotation) {
        Surface.ROTATION_90 -> NavigationBarPosition.RIGHT
        Surface.ROTATION_270 -> NavigationBarPosition.LEFT
        Surface.ROTATION_0 -> NavigationBarPosition.BOTTOM
        else -> NavigationBarPosition.TOP
    }
}

fun Activity.getNavigationBarHeight(): Int {
    val sizeReal = getRealDisplaySize()
    val sizeDisplay = getDisplaySize()
    // Example: a real size of 1080x2340 and a usable size of 1080x2214 at ROTATION_0 give 2340 -
    // 2214 = 126.
    return when (getNavigationBarPosition()) {
        NavigationBarPosition.LEFT, NavigationBarPosition.RIGHT -> {
            sizeReal.x - sizeDisplay.x
        }
        else -> {
            sizeReal.y - sizeDisplay.y
        }
    }
}

fun Activity?.getDecorView2(): ViewGroup? {
    // Returns null when the activity itself or its window is null.
    return if (this != null && window != null && window.decorView != null) {
        window.decorView as ViewGroup
    } else {
        null
    }
}

fun Activity.getStatusBarHeight(): Int {
    val rectangle = Rect()
    // The top of the visible frame is what lies above the app's area, which is used as the status
    // bar height.
    window.decorView.getWindowVisibleDisplayFrame(rectangle)
    return rectangle.top
}
