package base

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.appcompat.widget.Toolbar

/** The app's screens: an AppCompat activity that sets its toolbar up as the action bar. */
open class BaseActivity : AppCompatActivity() {

    /** Makes [toolbar] the action bar, with the up arrow when [showBack] and the title when [showTitle]. */
    open fun setupToolbar(toolbar: Toolbar?, showBack: Boolean = true, showTitle: Boolean = true, lightMode: Boolean = false) {
        toolbar ?: return
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(showBack)
        supportActionBar?.setDisplayShowTitleEnabled(showTitle)
    }

    /** Shows [fragment] in the container [containerId], in place of what it held. */
    open fun replaceFragment(fragment: Fragment, containerId: Int) {
        supportFragmentManager.beginTransaction().replace(containerId, fragment).commit()
    }

    /** Closes this screen. */
    open fun closeActivity() {
        finish()
    }
}
