package base

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.annotation.ColorInt
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.solnotor.lorlalia.fninefitnesstraining.R
import dialog.MessageDialog
import resource.Resource
import resource.ResultCallback
import theme.ThemePalette


/** The app's screens: an AppCompat activity that sets its toolbar up as the action bar. */
open class BaseActivity : AppCompatActivity() {

    /** Makes [toolbar] the action bar, with the up arrow when [showBack] and the title when [showTitle]. */
    open fun setupToolbar(toolbar: Toolbar?, showBack: Boolean = true, showTitle: Boolean = true, lightMode: Boolean = false) {
        toolbar ?: return
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(showBack)
        supportActionBar?.setDisplayShowTitleEnabled(showTitle)
    }

    /** Makes [toolbar] the action bar with its title, and the up arrow when [showBack]. */
    fun initToolbar(toolbar: Toolbar?, showBack: Boolean) = setupToolbar(toolbar, showBack, true)

    /** A screen whose data could not be loaded tells the user and closes. */
    fun handleLoadError() = showError(true)

    /** Shows [fragment] in the container [containerId], in place of what it held. */
    open fun replaceFragment(fragment: Fragment, containerId: Int) {
        supportFragmentManager.beginTransaction().replace(containerId, fragment).commit()
    }

    /** Closes this screen. */
    open fun closeActivity() {
        finish()
    }
    fun setSupportActionBar(toolbar: Toolbar, showBack: Boolean, showTitle: Boolean, lightMode: Boolean) =
        setupToolbar(toolbar, showBack, showTitle, lightMode)

    fun setupToolbarWithColor(toolbar: Toolbar, @ColorInt color: Int, showBack: Boolean, showTitle: Boolean, lightMode: Boolean) {
        toolbar.setBackgroundColor(color)
        setupToolbar(toolbar, showBack, showTitle, lightMode)
    }

    /** Pads [view] by the system bars' insets on the sides asked for. */
    fun applyWindowInsets(view: View, top: Boolean, start: Boolean, end: Boolean) {
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            v.setPaddingRelative(
                if (start) insets.systemWindowInsetLeft else v.paddingStart,
                if (top) insets.systemWindowInsetTop else v.paddingTop,
                if (end) insets.systemWindowInsetRight else v.paddingEnd,
                v.paddingBottom
            )
            insets
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /** Tells the user something went wrong; closes the screen when [close]. */
    fun showError(close: Boolean = false) {
        Toast.makeText(this, R.string.common_error, Toast.LENGTH_SHORT).show()
        if (close) finish()
    }

    fun showErrorAndClose() = showError(true)
    fun showErrorAndFinish(close: Boolean) = showError(close)
    fun badAction(close: Boolean) = showError(close)
    fun closeScreen(showError: Boolean) = if (showError) showError(true) else finish()
    fun finishWithError() = showError(true)
    fun showLoadError() = showError(true)

    /** An error dialog; the screen closes when it is dismissed, if [close]. */
    fun showErrorDialog(close: Boolean) {
        AlertDialog.Builder(this)
            .setMessage(R.string.common_generic_error)
            .setPositiveButton(R.string.common_ok, null)
            .setOnDismissListener { if (close) finish() }
            .show()
    }

    fun showFragment(fragment: Fragment, containerId: Int, addToBackStack: Boolean) {
        supportFragmentManager.beginTransaction().replace(containerId, fragment).apply {
            if (addToBackStack) addToBackStack(null)
        }.commit()
    }

    /** Shows a [MessageDialog]; its buttons report to this screen if it is a [MessageDialog.Listener]. */
    fun showMessageDialog(
        tag: String, title: String, message: String, positive: String?, negative: String?, neutral: String?, bundle: Bundle
    ) {
        MessageDialog.newInstance(tag, title, message, positive, negative, neutral, bundle).show(supportFragmentManager, tag)
    }

    /** Tells the user [messageRes]. */
    fun showError(messageRes: Int) = showToast(messageRes)
    fun showError(message: CharSequence) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    fun showToast(messageRes: Int) = Toast.makeText(this, messageRes, Toast.LENGTH_SHORT).show()
    fun closeScreen() = finish()
    fun setSupportActionBar(toolbar: Toolbar, showBack: Boolean) = setupToolbar(toolbar, showBack)
    /** The theme's colours for this screen. */
    val themeColors: ThemePalette get() = ThemePalette(this)
    fun handleInvalidParameters() = showError(true)

    fun <T> LiveData<Resource<T>>.observeResult(owner: LifecycleOwner, callback: ResultCallback<T>) = observe(owner, callback)
}
