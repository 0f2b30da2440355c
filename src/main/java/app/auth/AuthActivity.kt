/*
 * Hosts the auth flow's fragments in one container and keeps a shared toolbar (back arrow, title,
 * subtitle, background image) in step with the fragment on screen. replaceFragment swaps in a
 * fragment, records it in currentFragment and redraws the toolbar. onBackPressed either finishes
 * with RESULT_CANCELED or pops one entry and redraws the toolbar from the fragment now on top.
 * Activity results go by hand only to the welcome fragments, and helpers style the status bar and
 * show a blocking error dialog. The layout must contain the container and toolbar views these
 * methods look up.
 */
package app.auth

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.transition.TransitionInflater
import androidx.transition.TransitionSet
import com.solnotor.lorlalia.sdk.android.login.ui.features.AuthBaseFragment
import login.welcome.WelcomeFormFragment
import login.welcome.WelcomeFragment
import loginsdk.R
import utils.ViewUtils

/**
 * Assigned in replaceFragment and after a back navigation, so it holds the most recently shown fragment.
 */
open class AuthActivity : AppCompatActivity() {
    protected var currentFragment: AuthBaseFragment? = null
        private set

    private val fragmentStack = mutableListOf<AuthBaseFragment>()
    protected fun getFragmentStack() = fragmentStack


    /**
     * popBackStack only queues a request, so the count is read once up front; with three entries,
     * four pops are queued.
     */
    protected fun popAllBackStack(fm: FragmentManager) {
        // Pops one more time than the current back stack size
        repeat(fm.backStackEntryCount + 1) { fm.popBackStack() }
    }

    @Suppress("DEPRECATION")
    protected fun setupStatusBar() {
        val window = window
        val systemColor = ContextCompat.getColor(this, R.color.system_color)

        // Luminance runs from 0 (black) to 1 (white), so a system_color below 0.5 counts as dark
        // here.
        val isLightAccent = ColorUtils.calculateLuminance(systemColor) < 0.5
        val currentApiVersion = Build.VERSION.SDK_INT
        val flags: Int

        // statusBarColor only takes effect when the window draws the system bar background;
        // transparent lets the layout underneath show through.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT

        // The light-status-bar flag exists only from API 23 (M), so older versions get just the
        // two flags that lay content out under the status bar.
        if (currentApiVersion >= Build.VERSION_CODES.M) {
            // If the reference color is dark, set the status bar icons to a dark color
            flags = if (isLightAccent) View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            else
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        } else
            flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        // Assigning replaces all earlier system UI flags on the decor view rather than adding to
        // them.
        window.decorView.systemUiVisibility = flags
    }

    protected fun isSuperCustomApp(): Boolean {
        val appCustomPackage = getString(R.string.app_custom_package)
        // True only for a non-empty package that does not start with com.lorlalia, ignoring case:
        // org.sample.app gives true, COM.Lorlalia.demo gives false.
        return (appCustomPackage.isNotEmpty() && !appCustomPackage.startsWith("com.lorlalia", true))
    }


    override fun onBackPressed() {
        // Leaves the flow when the shown fragment has no back action or only one back stack entry
        // remains, so the last entry is not popped into an empty container.
        if (currentFragment?.let { !it.hasBackAction() } == true || supportFragmentManager.backStackEntryCount == 1) {
            setResult(Activity.RESULT_CANCELED)
            finish()
        } else {
            super.onBackPressed()
            // Re-reads the top fragment from the manager; if a non-auth fragment is on top,
            // currentFragment becomes null.
            currentFragment = supportFragmentManager.fragments.lastOrNull() as? AuthBaseFragment

            if (supportFragmentManager.fragments.isNotEmpty())
                (supportFragmentManager.fragments.last() as? AuthBaseFragment)?.let {
                    // The back arrow stays hidden on the last remaining entry even when the
                    // fragment offers a back action, matching the finish rule above.
                    updateToolbar(it.hasBackAction() && supportFragmentManager.backStackEntryCount != 1, it.getTitleRes(), it.getSubtitleRes(), it.getBackground())
                }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only attached WelcomeFragment and WelcomeFormFragment instances get the result passed on
        // here, after the default dispatch in super.
        supportFragmentManager.fragments.forEach { fragment ->
            if (fragment is WelcomeFragment || fragment is WelcomeFormFragment) {
                fragment.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    protected fun replaceFragment(
            fragment: AuthBaseFragment,
            sharedViews: List<View?> = emptyList()) {
        // With no fragment_container in the layout nothing happens, and currentFragment is not
        // updated.
        if (findViewById<FrameLayout>(R.id.fragment_container) != null) {
            val transaction = supportFragmentManager.beginTransaction()

            // A shared-element move transition is set only when at least one view is non-null;
            // null entries are skipped, and each view is matched by its own transitionName.
            if (sharedViews.filterNotNull().isNotEmpty()) {
                fragment.sharedElementEnterTransition = TransitionSet().apply {
                    addTransition(TransitionInflater.from(this@AuthActivity).inflateTransition(android.R.transition.move))
                }
                sharedViews.forEach {
                    transaction.addSharedElement(it ?: return@forEach, it.transitionName)
                }
            }

            // The class's simple name becomes the fragment tag, and the back stack entry is named
            // by the title string, or left empty when titleRes is 0.
            transaction
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(R.id.fragment_container, fragment, fragment::class.java.simpleName)
                .addToBackStack(if (fragment.getTitleRes() == 0) "" else getString(fragment.getTitleRes()))
                .commit()

            // commit runs later, so currentFragment can name a fragment that is not yet attached.
            currentFragment = fragment
            updateToolbar(currentFragment?.hasBackAction() == true, currentFragment?.getTitleRes() ?: 0, currentFragment?.getSubtitleRes() ?: 0, currentFragment?.getBackground() ?: return)
        }
    }

    /**
     * A resource id of 0 clears the title or subtitle instead of resolving it; all four views are
     * looked up on every call and must exist.
     */
    protected fun updateToolbar(withBackAction: Boolean, @StringRes titleRes: Int, @StringRes subtitleRes: Int,  background: AuthBaseFragment.Background) {
        ViewUtils.setVisible(findViewById<View>(R.id.image_toolbar_back), withBackAction)
        findViewById<TextView>(R.id.text_toolbar_title).text = if (titleRes == 0 ) "" else getString(titleRes)
        findViewById<TextView>(R.id.text_toolbar_subtitle).text = if (subtitleRes == 0 ) "" else getString(subtitleRes)
        findViewById<ImageView>(R.id.image_background).setImageResource(background.getImageResource())
    }

    /**
     *  @param title Param title could be blank
     *  @param message Param message could be blank
     */
    protected fun showErrorDialog(
            title: String = "",
            message: String = "",
            listener: OnConfirmListener? = null) {
        // A blank title or message falls back to the generic error strings; the dialog cannot be
        // cancelled, so OK is the only way out and runs the listener if one was given.
        AlertDialog.Builder(this, R.style.auth_alert_dialog)
            .setTitle(if (title.isNotBlank()) title else getString(R.string.common_error))
            .setMessage(if (message.isNotBlank()) message else getString(R.string.common_generic_error))
            .setPositiveButton(getString(R.string.common_ok)) { _: DialogInterface, _: Int -> listener?.onConfirm() }
            .setCancelable(false)
            .create()
            .show()
    }
}
