/*
 * Checks lifestyle-tracker integration and one-time tokens under Robolectric. One test has
 * IntegrationsHelper check Google Fit on a bare activity and expects a dialog and a false result.
 * Another picks a tracker from the home menu, sees it stored in the user's profile properties, and
 * sees it shown as chosen on a second launch. A third sees logout reset the stored tracker choice
 * to none. The last gets a LoginByAccessCode token issued for the signed-in user, and an empty
 * answer once signed out.
 */
package thirdparties

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import android.widget.LinearLayout
import android.widget.TextView
import app.settings.ListPreferenceStore
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.v2.features.home.HomeActivity
import com.solnotor.lorlalia.v2.features.thirdparties.lifestyle.LifestyleTrackersActivity
import backend.facilityState
import integrations.IntegrationsHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testing.AppTestRule

/** Lifestyle trackers (Google Fit answers "not connected" here) and the one-time "LoginByAccessCode" token. */
@RunWith(RobolectricTestRunner::class)
class ThirdPartiesTest {
    @get:Rule val app = AppTestRule()

    @Test
    fun googleFitWithoutGoogleSignInAnswersNotConnected() {
        // A plain activity is enough to host the helper, which takes it as all three of its
        // arguments.
        val activity = app.launch(AppCompatActivity::class.java)
        val helper = IntegrationsHelper(activity, activity, activity)
        helper.checkGoogleFitConnected()
        val dialog = app.waitFor { ShadowDialog.getLatestDialog() as? AlertDialog }
        assertTrue(dialog.isShowing)
        assertEquals(false, helper.googleFitClient!!.result.value)
    }

    @Test
    fun aTrackerChosenFromHomeIsKeptInTheProfileAndStillChosenOnTheNextStart() {
        val userId = app.signIn("anna@example.com", "secret1")
        val home = app.launch(HomeActivity::class.java)
        shadowOf(home).clickMenuItem(R.string.home_entry_lifestyle)
        val intent = app.nextStarted(home)
        val screen = app.launch(LifestyleTrackersActivity::class.java, intent)
        // Reads each row's text; the chosen tracker carries the suffix " (chosen)", as the
        // asserted lists show.
        fun rows(activity: LifestyleTrackersActivity) = activity.findViewById<LinearLayout>(R.id.lifestyle_list).let { list ->
            (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
        }
        assertEquals(listOf("Fitbit", "Garmin", "Companion app", "None (chosen)"), app.waitFor { rows(screen).ifEmpty { null } })
        screen.findViewById<LinearLayout>(R.id.lifestyle_list).getChildAt(0).performClick()
        app.waitFor { rows(screen).takeIf { it.first() == "Fitbit (chosen)" } }
        assertEquals("fitbit", app.backend.users.getValue(userId).properties["mwc_active_lifestyle_tracker"])
        // Launched again with the same intent, the screen shows the first tracker as chosen and
        // None no longer marked.
        val again = app.launch(LifestyleTrackersActivity::class.java, intent)
        assertEquals(listOf("Fitbit (chosen)", "Garmin", "Companion app", "None"), app.waitFor { rows(again).ifEmpty { null } })
    }

    @Test
    fun trackerChoiceIsDroppedOnLogout() {
        val store = ListPreferenceStore(app.context)
        store.setGoogleFitPreference()
        // This test needs no sign-in: getToken reads "Google Fit" back after the store's
        // preference is set, and after logout both it and the store answer none.
        val vm = ThirdPartiesViewModel()
        assertEquals("Google Fit", vm.getToken(app.context))
        vm.logout(app.context)
        assertEquals("none", vm.getToken(app.context))
        assertEquals("none", store.getListPreference())
    }

    @Test
    fun oneTimeTokenForLoginByAccessCodeIsIssuedToTheUser() {
        val userId = app.signIn("anna@example.com", "secret1")
        val vm = ThirdPartiesViewModel()
        var token: String? = null
        vm.getOneTimeToken(app.context).observeForever { token = it }
        val issued = app.waitFor { token }
        assertTrue(issued.isNotEmpty())
        // The backend keys each issued token to the user id and its purpose.
        assertEquals(userId to "LoginByAccessCode", app.backend.facilityState.oneTimeTokens[issued])

        // Signed out, the service gives no token and the screen gets an empty one.
        shadowOf(android.accounts.AccountManager.get(app.context)).removeAllAccounts()
        // A separate variable, so the wait below cannot pick up the first token.
        var second: String? = null
        vm.getOneTimeToken(app.context).observeForever { second = it }
        assertEquals("", app.waitFor { second })
        // No token other than the first was issued.
        assertFalse(app.backend.facilityState.oneTimeTokens.keys.any { it != issued })
    }
}
