/*
 * Checks the splash screen's routing and tracker setup for a signed-in user whose profile names
 * the Google Fit tracker and who already has a facility stored. The expected result is that the
 * splash screen starts home and "Google Fit" is saved as the list preference.
 */
package app.splash

import app.settings.ListPreferenceStore
import com.solnotor.lorlalia.v2.data.facility.local.FacilityStorage
import com.solnotor.lorlalia.v2.features.home.HomeActivity
import com.solnotor.lorlalia.v2.features.splash.SplashActivity
import domain.SelectedFacility
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.AppTestRule

@RunWith(RobolectricTestRunner::class)
class SplashViewModelTest {
    @get:Rule
    val app = AppTestRule()

    @Test
    fun googleFitChosenInTheProfileBecomesTheDeviceTracker() {
        app.signIn("anna@example.com", "secret1")
        // The profile holds the lowercase "googlefit", but the preference asserted below is
        // "Google Fit", so passing requires the splash flow to turn one form into the other.
        app.backend.users.getValue("user-1").properties["mwc_active_lifestyle_tracker"] = "googlefit"
        // The facility is stored before launch, so the splash screen starts with a facility
        // already chosen.
        FacilityStorage(app.context).setSelectedFacility(SelectedFacility("fac-1", "Downtown Gym"))
        val splash = app.launch(SplashActivity::class.java)
        assertEquals(HomeActivity::class.java.name, app.nextStarted(splash).component?.className)
        assertEquals("Google Fit", ListPreferenceStore(app.context).getListPreference())
    }
}
