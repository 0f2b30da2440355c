/*
 * Hosts two tab pages, my movement and results, in one container, plus a menu built from a fixed
 * entry list and, on the my-movement tab only, the plug-in's toolbar actions. show() records the
 * tab, rebuilds the menu and adds the tab's fragment, tagged with the tab name, only if no
 * fragment has that tag yet. The my-movement plug-in is created lazily and shared with its
 * fragment, which reads it from this activity; the local change broadcasts the plug-in names make
 * that fragment reload its sections and tiles. Launching through start() reuses an existing home,
 * so onNewIntent switches the tab and refreshes the tiles.
 */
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
import app.localchanges.LocalChangesManager
import com.lorlalia.facilitycode.FacilityCodeActivity
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.myprogress.features.MeasuresActivity
import com.solnotor.lorlalia.outdoor.features.OutdoorActivity
import com.solnotor.lorlalia.sdk.android.core.model.FeedbackTypes
import com.solnotor.lorlalia.sdk.android.login.core.LoginRepository
import com.solnotor.lorlalia.services.ServiceListActivity
import com.solnotor.lorlalia.v2.data.user.local.UserStorage
import com.solnotor.lorlalia.v2.data.user.local.model.UserFeedbackTopic
import com.solnotor.lorlalia.v2.features.equipment.EquipmentAvailabilitiesActivity
import com.solnotor.lorlalia.v2.features.splash.SplashActivity
import com.solnotor.lorlalia.vod.features.VodContentBoxActivity
import com.solnotor.lorlalia.vod.features.vod.VodBookmarkedActivity
import config.Constants
import environment.LoginEnvironment
import resource.Resource
import userrating.UserRatingActivity
import com.solnotor.lorlalia.v2.features.home.mymovement.MyMovementFragment
import com.solnotor.lorlalia.v2.features.home.mymovement.data.DefaultMyMovement
import com.solnotor.lorlalia.v2.features.home.mymovement.data.MyMovementInterface
import com.solnotor.lorlalia.v2.features.home.results.ResultsFragment
import app.facility.BarcodeActivity
import app.fendavia.FacilitySearchActivity
import com.solnotor.lorlalia.v2.features.challenges.ChallengesActivity
import com.solnotor.lorlalia.v2.features.classes.ClassesActivity
import com.solnotor.lorlalia.v2.features.coach.CoachActivity
import com.solnotor.lorlalia.v2.features.notifications.NotificationsActivity
import com.solnotor.lorlalia.v2.features.thirdparties.lifestyle.LifestyleTrackersActivity
import payments.PurchasesActivity
import training.ui.TrainingProgramsActivity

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
        // The list order is the menu order; lookup uses firstOrNull, so if two entries shared a
        // label only the first would run.
        listOf<Pair<Int, () -> Unit>>(
            R.string.home_entry_services to { startActivity(Intent(this, ServiceListActivity::class.java).putExtra("facilityId", Constants.SELECTED_FACILITY_ID)) },
            R.string.home_entry_videos to { startActivity(Intent(this, VodContentBoxActivity::class.java).putExtra("facilityId", Constants.SELECTED_FACILITY_ID).putExtra("tileTitle", getString(R.string.home_entry_videos))) },
            R.string.home_entry_measures to { startActivity(Intent(this, MeasuresActivity::class.java)) },
            R.string.home_entry_outdoor to { startActivity(OutdoorActivity.createIntent(this)) },
            R.string.home_entry_equipment to { startActivity(EquipmentAvailabilitiesActivity.createIntent(this)) },
            R.string.home_entry_facility_code to { FacilityCodeActivity.start(this) },
            R.string.home_entry_rate_app to { startActivity(UserRatingActivity.createIntent(this, FeedbackTypes.App, UserFeedbackTopic.App)) },
            R.string.home_entry_find_facility to { startActivity(Intent(this, FacilitySearchActivity::class.java)) },
            R.string.home_entry_barcode to { startActivity(Intent(this, BarcodeActivity::class.java)) },
            R.string.home_entry_lifestyle to { startActivity(Intent(this, LifestyleTrackersActivity::class.java)) },
            R.string.home_entry_purchases to { startActivity(Intent(this, PurchasesActivity::class.java)) },
            R.string.home_entry_programs to { startActivity(TrainingProgramsActivity.createIntent(this)) },
            R.string.home_entry_classes to { startActivity(Intent(this, ClassesActivity::class.java)) },
            R.string.home_entry_coach to { startActivity(CoachActivity.intent(this)) },
            R.string.home_entry_challenges to { startActivity(ChallengesActivity.intent(this)) },
            R.string.home_entry_notifications to { startActivity(Intent(this, NotificationsActivity::class.java)) },
            R.string.home_entry_sign_out to ::signOut,
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        findViewById<Button>(R.id.home_tab_my_movement).setOnClickListener { show(TAB_MY_MOVEMENT) }
        findViewById<Button>(R.id.home_tab_results).setOnClickListener { show(TAB_RESULTS) }
        // Any value other than TAB_RESULTS shows the my-movement page, tagged with that value.
        show(intent.getStringExtra(EXTRA_TAB) ?: TAB_MY_MOVEMENT)
        // Delivered while home is shown (a change meanwhile arrives when it shows again).
        LocalChangesManager.observeChanges(javaClass, myMovement.getUpcomingSectionChanges()).observe(this) {
            (supportFragmentManager.findFragmentByTag(TAB_MY_MOVEMENT) as? MyMovementFragment)?.run { loadSections(true); loadTiles() }
        }
    }

    /**
     * Uses the same key and broadcast list as the registration in onCreate, so that registration
     * is released.
     */
    override fun onDestroy() {
        LocalChangesManager.unobserveChanges(javaClass, myMovement.getUpcomingSectionChanges())
        super.onDestroy()
    }

    /** Closes the session on the service and this device, then the start screen asks for a login. */
    private fun signOut() {
        // The LiveData first reports LOADING; any later status, success or error, leads to the
        // splash screen.
        LoginRepository(this, LoginEnvironment(this), UserStorage(this)).logout().observe(this) {
            if (it.status == Resource.Status.LOADING) return@observe
            // NEW_TASK together with CLEAR_TASK drops every activity in the task, so back cannot
            // return to home after signing out.
            startActivity(Intent(this, SplashActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            finish()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent() in step with the latest launch for any later read of its
        // extras.
        setIntent(intent)
        show(intent.getStringExtra(EXTRA_TAB) ?: TAB_MY_MOVEMENT)
        // Opened again after a change elsewhere (say, a program added): the tiles show it.
        (supportFragmentManager.findFragmentByTag(TAB_MY_MOVEMENT) as? MyMovementFragment)?.loadTiles()
    }

    /**
     * Runs again after each invalidateOptionsMenu call from show(); toolbar actions are added
     * first, then every entry.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The actions show their word: the bar has no room for a word beside an icon.
        if (tab == TAB_MY_MOVEMENT) myMovement.getMyMovementToolbarIcon().forEach { (_, id) ->
            val title = if (id == R.id.scan_qr) R.string.home_action_scan else R.string.home_action_bookmarks
            // Any id other than scan_qr gets the bookmarks label; the drawable half of each pair
            // is not used here.
            menu.add(Menu.NONE, id, Menu.NONE, title).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
        // Entries are added on both tabs, each identified and labelled by its string id.
        entries.forEach { (label, _) -> menu.add(Menu.NONE, label, Menu.NONE, label) }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Toolbar ids are checked before the entries. The plug-in is told of the click first, and
        // then this activity opens the screen itself.
        if (item.itemId == R.id.scan_qr || item.itemId == R.id.toolbar_action_vods_bookmarked) {
            myMovement.onMyMovementToolbarIconClicked(item.itemId)
            if (item.itemId == R.id.scan_qr) FacilityCodeActivity.start(this, 999, true)
            else startActivity(Intent(this, VodBookmarkedActivity::class.java))
            return true
        }
        // An id that matches no entry is passed to the superclass.
        val entry = entries.firstOrNull { it.first == item.itemId } ?: return super.onOptionsItemSelected(item)
        entry.second()
        return true
    }

    /** Shows [tab]: its name on top and its page below. */
    private fun show(tab: String) {
        this.tab = tab
        // invalidateOptionsMenu makes onCreateOptionsMenu run again with the new tab.
        invalidateOptionsMenu()
        val results = tab == TAB_RESULTS
        findViewById<TextView>(R.id.text_home_tab).text = getString(if (results) R.string.home_tab_results else R.string.home_tab_my_movement)
        // A fragment already under this tag, for example one restored after recreation or the
        // current tab tapped again, stays as it is, so its state is kept. Switching tabs replaces
        // the other page, which is then destroyed.
        if (supportFragmentManager.findFragmentByTag(tab) != null) return
        val page: Fragment = if (results) ResultsFragment() else MyMovementFragment()
        // commitNow makes the fragment findable by tag at once, which the change observer and
        // onNewIntent depend on.
        supportFragmentManager.beginTransaction().replace(R.id.home_content, page, tab).commitNow()
    }

    companion object {
        const val EXTRA_TAB = "tab"
        /**
         * The tab names double as fragment tags.
         */
        const val TAB_MY_MOVEMENT = "MyMovement"
        const val TAB_RESULTS = "Results"

        @JvmStatic
        fun start(context: Context) = start(context, TAB_MY_MOVEMENT)

        @JvmStatic
        fun start(context: Context, tab: String) {
            // CLEAR_TOP with SINGLE_TOP brings an existing home to the front and delivers the
            // intent to onNewIntent instead of creating a second instance.
            context.startActivity(
                Intent(context, HomeActivity::class.java).putExtra(EXTRA_TAB, tab)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            )
        }
    }
}
