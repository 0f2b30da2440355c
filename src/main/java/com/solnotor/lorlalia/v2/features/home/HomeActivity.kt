package com.solnotor.lorlalia.v2.features.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.v2.features.home.mymovement.MyMovementFragment
import com.solnotor.lorlalia.v2.features.home.mymovement.data.DefaultMyMovement
import com.solnotor.lorlalia.v2.features.home.mymovement.data.MyMovementInterface
import com.solnotor.lorlalia.v2.features.home.results.ResultsFragment

/** The home screen with its tabs; opened on the "my movement" tab unless a caller asks for another. */
class HomeActivity : AppCompatActivity() {

    /** The "my movement" tab's plug-in: its tiles, sections and data. */
    val myMovement: MyMovementInterface by lazy { DefaultMyMovement().also { it.onCreate(applicationContext) } }

    /** The tab shown now; the action bar shows the "my movement" tab's toolbar actions only on that tab. */
    private var tab = TAB_MY_MOVEMENT

    /**
     * Home's menu: one entry an area, its label (also the menu item's id) and what it opens. Each area adds its
     * line here.
     */
    private val entries: List<Pair<Int, () -> Unit>> by lazy {
        listOf<Pair<Int, () -> Unit>>(
            R.string.home_entry_find_facility to { startActivity(Intent(this, app.fendavia.FacilitySearchActivity::class.java)) },
            R.string.home_entry_facility_code to { com.lorlalia.facilitycode.FacilityCodeActivity.start(this) },
            R.string.home_entry_barcode to { startActivity(Intent(this, app.facility.BarcodeActivity::class.java)) },
            R.string.home_entry_lifestyle to { startActivity(Intent(this, com.solnotor.lorlalia.v2.features.thirdparties.lifestyle.LifestyleTrackersActivity::class.java)) },
            R.string.home_entry_purchases to { startActivity(Intent(this, payments.PurchasesActivity::class.java)) },
            R.string.home_entry_programs to { startActivity(training.ui.TrainingProgramsActivity.createIntent(this)) },
            R.string.home_entry_classes to { startActivity(Intent(this, com.solnotor.lorlalia.v2.features.classes.ClassesActivity::class.java)) },
            R.string.home_entry_coach to { startActivity(com.solnotor.lorlalia.v2.features.coach.CoachActivity.intent(this)) },
            R.string.home_entry_challenges to { startActivity(com.solnotor.lorlalia.v2.features.challenges.ChallengesActivity.intent(this)) },
            R.string.home_entry_notifications to { startActivity(Intent(this, com.solnotor.lorlalia.v2.features.notifications.NotificationsActivity::class.java)) },
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        findViewById<Button>(R.id.home_tab_my_movement).setOnClickListener { show(TAB_MY_MOVEMENT) }
        findViewById<Button>(R.id.home_tab_results).setOnClickListener { show(TAB_RESULTS) }
        show(intent.getStringExtra(EXTRA_TAB) ?: TAB_MY_MOVEMENT)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        show(intent.getStringExtra(EXTRA_TAB) ?: TAB_MY_MOVEMENT)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (tab == TAB_MY_MOVEMENT) myMovement.getMyMovementToolbarIcon().forEach { (icon, id) ->
            menu.add(Menu.NONE, id, Menu.NONE, "").setIcon(icon).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
        entries.forEach { (label, _) -> menu.add(Menu.NONE, label, Menu.NONE, label) }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val entry = entries.firstOrNull { it.first == item.itemId } ?: return super.onOptionsItemSelected(item)
        entry.second()
        return true
    }

    /** Shows [tab]: its name on top and its page below. */
    private fun show(tab: String) {
        this.tab = tab
        invalidateOptionsMenu()
        val results = tab == TAB_RESULTS
        findViewById<TextView>(R.id.text_home_tab).text = getString(if (results) R.string.home_tab_results else R.string.home_tab_my_movement)
        if (supportFragmentManager.findFragmentByTag(tab) != null) return
        val page: Fragment = if (results) ResultsFragment() else MyMovementFragment()
        supportFragmentManager.beginTransaction().replace(R.id.home_content, page, tab).commitNow()
    }

    companion object {
        const val EXTRA_TAB = "tab"
        const val TAB_MY_MOVEMENT = "MyMovement"
        const val TAB_RESULTS = "Results"

        @JvmStatic
        fun start(context: Context) = start(context, TAB_MY_MOVEMENT)

        @JvmStatic
        fun start(context: Context, tab: String) {
            context.startActivity(
                Intent(context, HomeActivity::class.java).putExtra(EXTRA_TAB, tab)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            )
        }
    }
}
