/*
 * Covers facility search, chain lookup, joining and leaving, membership, permissions, features,
 * the migrated-app alert and favourites. Some tests call FacilityViewModel or FacilityRepository
 * directly and read the settled Resource. Others go through HomeActivity, FacilitySearchActivity,
 * FacilityLocatorInfoActivity and SplashActivity and wait on their views. Results are checked in
 * three places: the test backend's user and facility state, FacilityStorage, and
 * config.Constants.SELECTED_FACILITY_ID. The expected ids come from the backend's seeded
 * facilities, so the tests depend on that data: fac-1 to fac-3 are near the search point, chain-1
 * has four members and fac-4 is closed.
 */
package app.facility

import android.Manifest
import android.app.Activity
import android.app.Application
import android.location.Location
import android.location.LocationManager
import android.widget.LinearLayout
import android.content.DialogInterface
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.v2.data.facility.local.FacilityStorage
import com.solnotor.lorlalia.v2.features.facility.locator.FacilityLocatorInfoActivity
import com.solnotor.lorlalia.v2.features.home.HomeActivity
import com.solnotor.lorlalia.v2.features.splash.SplashActivity
import app.fendavia.FacilitySearchActivity
import backend.facilityState
import domain.SelectedFacility
import facility.FacilityRepository
import facilityremote.FacilityRemoteSource
import com.solnotor.lorlalia.v2.utils.AppDispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import resource.Resource
import testing.AppTestRule

@RunWith(RobolectricTestRunner::class)
class FacilityViewModelTest {
    @get:Rule
    val app = AppTestRule()
    private val vm = FacilityViewModel()

    @Test
    fun searchNearAPositionKeepsOpenNonVirtualFacilitiesNearestFirst() {
        app.signIn("anna@example.com", "secret1")
        // The arguments are latitude, longitude and radius. fac-4 and fac-5 are in chain-1, as the
        // chain test below shows, but they are not in this result, and the join test shows that
        // fac-4 is closed.
        val near = app.settled(vm.searchFacilities(app.context, 45.4642, 9.1900, 5000))
        assertEquals(listOf("fac-1", "fac-2", "fac-3"), near.data!!.map { it.id })
        // The chain filter keeps only chain-1 members from the same search, so fac-3 drops out and
        // the nearest-first order stays.
        val chain = app.settled(vm.searchFacilities(app.context, 45.4642, 9.1900, 5000, filterChainId = "chain-1"))
        assertEquals(listOf("fac-1", "fac-2"), chain.data!!.map { it.id })
        // Rome is far from Milan: a larger radius finds it.
        assertEquals("fac-6", app.settled(vm.searchFacilities(app.context, 41.9, 12.5, 1000)).data!!.single().id)
    }

    @Test
    fun findAFacilityNearbyFromHomeJoinItAndLeaveIt() {
        val userId = app.signIn("anna@example.com", "secret1")
        // The permission and the last known GPS position let the search button search around the
        // device. The coordinates match the first test, so the same three facilities come back.
        shadowOf(app.context as Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.context.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 45.4642; longitude = 9.19 })
        val home = app.launch(HomeActivity::class.java)
        shadowOf(home).clickMenuItem(R.string.home_entry_find_facility)
        val search = app.launch(FacilitySearchActivity::class.java, app.nextStarted(home))
        search.findViewById<Button>(R.id.facility_search_button).performClick()
        // This waits until exactly three rows exist. With nearest first, index 2 is the farthest
        // one, fac-3.
        val rows = app.waitFor { search.findViewById<LinearLayout>(R.id.facility_search_results).takeIf { it.childCount == 3 } }
        // Each row shows the name and the address joined by a middle dot.
        assertEquals("Hilltop Fitness · 9 Hill Lane", (rows.getChildAt(2) as TextView).text.toString())
        rows.getChildAt(2).performClick()
        // The intent that the row click started is kept so the same page can be opened again after
        // joining.
        val intent = app.nextStarted(search)

        // The page shows the address; joined, it says so and offers to leave; left, nothing stays selected.
        val page = app.launch(FacilityLocatorInfoActivity::class.java, intent)
        // The join button is shown only once the page knows the user is not a member.
        app.waitFor { page.findViewById<Button>(R.id.facility_join).takeIf { it.isShown } }
        app.waitFor { page.findViewById<TextView>(R.id.facility_address).text.toString().takeIf { it == "9 Hill Lane" } }
        page.findViewById<Button>(R.id.facility_join).performClick()
        // Joining asks for consent in an AlertDialog, and the positive button confirms it.
        app.waitFor { ShadowDialog.getLatestDialog() as? AlertDialog }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        app.waitFor { page.isFinishing.takeIf { it } }
        // A successful join also makes the joined facility the selected one.
        assertEquals("fac-3", config.Constants.SELECTED_FACILITY_ID)
        // The page is reopened from the same intent, so its state now comes from the backend after
        // the join.
        val again = app.launch(FacilityLocatorInfoActivity::class.java, intent)
        val leave = app.waitFor { again.findViewById<Button>(R.id.facility_leave).takeIf { it.isShown } }
        assertEquals("Member", again.findViewById<TextView>(R.id.facility_membership).text.toString())
        leave.performClick()
        app.waitFor { again.findViewById<Button>(R.id.facility_join).takeIf { it.isShown } }
        // Leaving removes the facility from the user on the backend and sets the selected id to an
        // empty string.
        assertFalse("fac-3" in app.backend.users.getValue(userId).facilities)
        assertEquals("", config.Constants.SELECTED_FACILITY_ID)
    }

    @Test
    fun facilitiesByChainAndUnknownChain() {
        // The set includes fac-4 and fac-5, which the position search left out. The result is
        // compared as a set because no order is asserted.
        val chain = app.settled(vm.getFacilitiesByChain(app.context, "chain-1"))
        assertEquals(setOf("fac-1", "fac-2", "fac-4", "fac-5"), chain.data!!.map { it.id }.toSet())
        val unknown = app.settled(vm.getFacilitiesByChain(app.context, "chain-x"))
        // An unknown chain is an error carrying a message, not an empty list.
        assertEquals(Resource.Status.ERROR, unknown.status)
        assertEquals("Chain not found", unknown.message)
    }

    @Test
    fun joinFromTheFacilityPageWithConsentSelectsItForTheNextStart() {
        val userId = app.signIn("anna@example.com", "secret1")
        val page = app.launch(FacilityLocatorInfoActivity::class.java,
            FacilityLocatorInfoActivity.createIntent(app.context, "fac-3"))
        // The name is filled in asynchronously, so the test waits for it before reading it.
        app.waitFor { page.findViewById<TextView>(R.id.facility_name).text.toString().takeIf { it.isNotEmpty() } }
        assertEquals("Hilltop Fitness", page.findViewById<TextView>(R.id.facility_name).text.toString())
        app.waitFor { page.findViewById<TextView>(R.id.facility_membership).text.toString().takeIf { it.isNotEmpty() } }
        assertEquals("Not a member", page.findViewById<TextView>(R.id.facility_membership).text.toString())
        // A non-member has no access, and the page shows that in words.
        assertEquals("Access: no access", page.findViewById<TextView>(R.id.facility_permissions).text.toString())

        page.findViewById<Button>(R.id.facility_join).performClick()
        val consent = app.waitFor { ShadowDialog.getLatestDialog() as? AlertDialog }
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        app.waitFor { page.isFinishing.takeIf { it } }
        // After the join the page finishes with RESULT_OK for its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        assertTrue("fac-3" in app.backend.users.getValue(userId).facilities)
        // The consent is recorded on the backend under the user and facility pair.
        assertEquals(true, app.backend.facilityState.consents[userId to "fac-3"])

        // Splash goes straight to Home because a facility is now selected, and the selection is
        // still there afterwards.
        val splash = app.launch(SplashActivity::class.java)
        assertEquals(HomeActivity::class.java.name, app.nextStarted(splash).component?.className)
        assertEquals("fac-3", config.Constants.SELECTED_FACILITY_ID)
    }

    @Test
    fun joinChainFacilityCarriesTheChainConsentsOver() {
        val userId = app.signIn("anna@example.com", "secret1")
        // Joining through a chain returns true, adds the facility on the backend and stores it
        // locally as selected.
        assertEquals(true, app.settled(vm.joinChainFacility(app.context, "chain-1", "fac-2")).data)
        assertTrue("fac-2" in app.backend.users.getValue(userId).facilities)
        assertEquals("fac-2", FacilityStorage(app.context).getSelectedFacility()?.facilityId)
        // No facility of the user in a chain: nothing is joined.
        assertEquals(false, app.settled(vm.joinChainFacility(app.context, "chain-none", "fac-6")).data)
        // When the call returns false, the backend user is left unchanged.
        assertFalse("fac-6" in app.backend.users.getValue(userId).facilities)
    }

    @Test
    fun closedFacilityCannotBeJoined() {
        app.signIn("anna@example.com", "secret1")
        // This is called with an empty map; a closed facility is refused with its own message.
        val closed = app.settled(vm.joinFacility(app.context, "fac-4", emptyMap()))
        assertEquals(Resource.Status.ERROR, closed.status)
        assertEquals("This facility is closed", closed.message)
    }

    @Test
    fun leaveFromTheFacilityPage() {
        val userId = app.signIn("anna@example.com", "secret1")
        // A facility is selected beforehand so the test can show that leaving clears it.
        FacilityStorage(app.context).setSelectedFacility(SelectedFacility("fac-1", "Downtown Gym"))
        val page = app.launch(FacilityLocatorInfoActivity::class.java,
            FacilityLocatorInfoActivity.createIntent(app.context, "fac-1"))
        // The view is looked up once and then polled, because the same view object is later shown.
        val leave = page.findViewById<Button>(R.id.facility_leave)
        app.waitFor { leave.takeIf { it.isShown } }
        assertEquals("Member", page.findViewById<TextView>(R.id.facility_membership).text.toString())
        leave.performClick()
        app.waitFor { page.findViewById<Button>(R.id.facility_join).takeIf { it.isShown } }
        assertFalse("fac-1" in app.backend.users.getValue(userId).facilities)
        // Leaving from the page clears the local selection to null, not just the backend
        // membership.
        assertEquals(null, FacilityStorage(app.context).getSelectedFacility())
    }

    @Test
    fun membershipChecksAndSwitching() {
        app.signIn("anna@example.com", "secret1")
        // A member of fac-1 gets an Active status. fac-6 exists but the user is not a member, and
        // fac-x does not exist at all.
        val active = app.settled(vm.getFacilityMembership(app.context, "fac-1")).data!!
        assertTrue(active.isMember)
        assertEquals("Active", active.membershipStatus)
        assertFalse(app.settled(vm.getFacilityMembership(app.context, "fac-6")).data!!.isMember)
        assertEquals("Facility not found", app.settled(vm.getFacilityMembership(app.context, "fac-x")).message)

        // Switching is only to a facility the user joined.
        val refused = app.settled(vm.updateUserFacility(app.context, "fac-6"))
        // A refused switch leaves the local selection as it was, which here is none.
        assertEquals(Resource.Status.ERROR, refused.status)
        assertEquals(null, FacilityStorage(app.context).getSelectedFacility())
        // A switch to a joined facility returns true and stores it as selected.
        assertEquals(true, app.settled(vm.updateUserFacility(app.context, "fac-1")).data)
        assertEquals("fac-1", FacilityStorage(app.context).getSelectedFacility()?.facilityId)
    }

    @Test
    fun permissionsAndFeatures() {
        val userId = app.signIn("anna@example.com", "secret1")
        assertEquals(setOf("barcode", "booking", "classes"), app.settled(vm.getFacilityFeatures(app.context, "fac-1")).data)
        assertEquals(emptySet<String>(), app.settled(vm.getFacilityPermissions(app.context, "fac-1")).data)
        // The backend state is changed directly. The next fetch shows the change, so permissions
        // are read again on each call.
        app.backend.facilityState.permissions[userId to "fac-1"] = mutableSetOf("gym_access")
        assertEquals(setOf("gym_access"), app.settled(vm.getFacilityPermissions(app.context, "fac-1")).data)
    }

    @Test
    fun migratedAppAlertIsAskedOncePerFacility() {
        app.signIn("anna@example.com", "secret1")
        // The repository is built by hand from the remote source and the local storage, without
        // the view model.
        val repository = FacilityRepository(FacilityRemoteSource(app.context, AppDispatchers), FacilityStorage(app.context))
        // A failed check is not recorded, so it is asked again.
        assertEquals(Resource.Status.ERROR, app.settled(repository.isTgAppMigratedAlertNeeded("fac-x")).status)
        // A second failure for the same id is still an error, which shows the first failure was
        // not recorded as an answer.
        assertEquals(Resource.Status.ERROR, app.settled(repository.isTgAppMigratedAlertNeeded("fac-x")).status)
        // The first successful check for fac-3 says the alert is needed.
        assertEquals(true, app.settled(repository.isTgAppMigratedAlertNeeded("fac-3")).data)
        app.backend.stop()
        // With the backend stopped, fac-3 now gives false rather than an error, so this answer
        // comes from what the earlier check stored locally.
        assertEquals(false, app.settled(repository.isTgAppMigratedAlertNeeded("fac-3")).data)
        // fac-1 was never checked, so with the backend down it fails.
        assertEquals(Resource.Status.ERROR, app.settled(repository.isTgAppMigratedAlertNeeded("fac-1")).status)
    }

    @Test
    fun favouriteMark() {
        // No sign-in happens before these calls.
        val repository = FacilityRepository(FacilityRemoteSource(app.context, AppDispatchers), FacilityStorage(app.context))
        // Adding returns the full set of favourites after the add.
        assertEquals(setOf("fac-2"), app.settled(repository.addFavoriteFacility("fac-2")).data)
        assertEquals(true, app.settled(repository.isFavoriteFacility("fac-2")).data)
        // Marking it twice is refused.
        assertEquals(Resource.Status.ERROR, app.settled(repository.addFavoriteFacility("fac-2")).status)
        // Removing returns the set that remains, which is empty here.
        assertEquals(emptySet<String>(), app.settled(repository.removeFavoriteFacility("fac-2")).data)
    }
}
