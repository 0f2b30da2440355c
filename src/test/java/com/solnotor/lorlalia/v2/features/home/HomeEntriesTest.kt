/*
 * Signs a user in and stores fac-1 in both FacilityStorage and Constants before HomeActivity
 * launches. It then clicks each menu entry and toolbar action in turn, checking the class the
 * started intent targets and the "openScanner" extra. Each target screen is then launched with
 * that very intent and must not finish at once, so the test checks both what home sends and what
 * the screen accepts. Sign out is clicked last, after every entry that needs the signed-in
 * account.
 */
package com.solnotor.lorlalia.v2.features.home

import android.app.Activity
import app.account.AccountHelper
import com.lorlalia.facilitycode.FacilityCodeActivity
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.myprogress.features.MeasuresActivity
import com.solnotor.lorlalia.outdoor.features.OutdoorActivity
import com.solnotor.lorlalia.services.ServiceListActivity
import com.solnotor.lorlalia.v2.data.facility.local.FacilityStorage
import com.solnotor.lorlalia.v2.features.equipment.EquipmentAvailabilitiesActivity
import com.solnotor.lorlalia.v2.features.splash.SplashActivity
import com.solnotor.lorlalia.vod.features.VodContentBoxActivity
import com.solnotor.lorlalia.vod.features.vod.VodBookmarkedActivity
import config.Constants
import domain.SelectedFacility
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.AppTestRule
import userrating.UserRatingActivity

/** Home's menu and toolbar lead into each area with the selected facility; sign out leads back to the start. */
@RunWith(RobolectricTestRunner::class)
class HomeEntriesTest {
    @get:Rule
    val app = AppTestRule()

    @Test
    fun eachEntryOpensItsScreenAndSignOutReturnsToTheStart() {
        app.signIn("anna@example.com", "secret1")
        // The facility goes into FacilityStorage and into Constants, so it is in place whichever
        // of the two home and the opened screens read.
        FacilityStorage(app.context).setSelectedFacility(SelectedFacility("fac-1", "Downtown Gym"))
        Constants.setCurrentFacility("fac-1", "Downtown Gym")
        val home = app.launch(HomeActivity::class.java)
        // Keys mix R.string ids for menu entries and R.id ids for toolbar actions, and both are
        // passed to clickMenuItem. FacilityCodeActivity is reached twice, from the facility code
        // entry and from scan_qr.
        val screens = listOf(
            R.string.home_entry_services to ServiceListActivity::class.java,
            R.string.home_entry_videos to VodContentBoxActivity::class.java,
            R.string.home_entry_measures to MeasuresActivity::class.java,
            R.string.home_entry_outdoor to OutdoorActivity::class.java,
            R.string.home_entry_equipment to EquipmentAvailabilitiesActivity::class.java,
            R.string.home_entry_facility_code to FacilityCodeActivity::class.java,
            R.string.home_entry_rate_app to UserRatingActivity::class.java,
            R.id.scan_qr to FacilityCodeActivity::class.java,
            R.id.toolbar_action_vods_bookmarked to VodBookmarkedActivity::class.java
        )
        for ((item, screen) in screens) {
            assertTrue(shadowOf(home).clickMenuItem(item))
            val intent = app.nextStarted(home)
            assertEquals(screen.name, intent.component?.className)
            // getBooleanExtra falls back to false, so this expects true for scan_qr only and
            // false, or no extra, for every other entry, including the facility code entry that
            // opens the same screen.
            assertEquals(item == R.id.scan_qr, intent.getBooleanExtra("openScanner", false))
            // The screen reads what home handed it (a blank facility closes the services and videos screens).
            val opened: Activity = app.launch(screen, intent)
            // The screen's simple name is the failure message, so a failing pair names the screen
            // that closed.
            assertFalse(screen.simpleName, opened.isFinishing)
        }

        assertTrue(shadowOf(home).clickMenuItem(R.string.home_entry_sign_out))
        assertEquals(SplashActivity::class.java.name, app.nextStarted(home).component?.className)
        // After sign out the start screen is opened and AccountHelper holds no account.
        assertNull(AccountHelper.getAccount(app.context))
    }
}
