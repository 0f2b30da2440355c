package base

import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar

/** The video screens' activity base: the app's [BaseActivity] with the toolbar set-up and messages they call. */
open class BaseVideoActivity : BaseActivity() {

    /**
     * Makes [toolbar] the action bar. [navigationIcon] is a drawable for the up button (0: none), [titleColor] and
     * [backgroundColor] colours for its title and background (-1: the theme's); [showTitle] shows the title.
     */
    fun setSupportToolbar(toolbar: Toolbar, navigationIcon: Int, titleColor: Int, backgroundColor: Int, showTitle: Boolean) {
        setupToolbar(toolbar, showBack = navigationIcon != 0, showTitle = showTitle)
        if (navigationIcon != 0) toolbar.setNavigationIcon(navigationIcon)
        if (titleColor != -1) toolbar.setTitleTextColor(titleColor)
        if (backgroundColor != -1) toolbar.setBackgroundColor(backgroundColor)
    }

    /** Leaves the screen. */
    fun exitActivity() {
        finish()
    }

    /** Tells the user [message]. */
    fun showErrorMessage(@StringRes message: Int) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}
