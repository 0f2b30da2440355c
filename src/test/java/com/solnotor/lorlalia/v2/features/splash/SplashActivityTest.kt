/*
 * Launches SplashActivity under different account states and checks which screen it starts next:
 * WelcomeActivity in login, merge-users or accept-policy mode, or HomeActivity. With a signed-in
 * user and a stored facility, splash also copies the facility into Constants.SELECTED_FACILITY_ID
 * and an app open is counted in app.backend. When the account has several profiles, the pick on
 * the welcome screen is handed back to splash through receiveResult before home opens.
 */
package com.solnotor.lorlalia.v2.features.splash

import android.app.Activity
import android.view.ViewGroup
import android.widget.Button
import app.account.AccountHelper
import com.solnotor.lorlalia.sdk.android.login.ui.features.welcome.WelcomeActivity
import com.solnotor.lorlalia.v2.data.facility.local.FacilityStorage
import com.solnotor.lorlalia.v2.features.home.HomeActivity
import domain.SelectedFacility
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.AppTestRule

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    @get:Rule
    val app = AppTestRule()

    @Test
    fun signedOutStartOpensLogin() {
        val splash = app.launch(SplashActivity::class.java)
        // No account is signed in, so the first screen started is the welcome screen in login
        // mode.
        val next = app.nextStarted(splash)
        assertEquals(WelcomeActivity::class.java.name, next.component?.className)
        assertEquals(WelcomeActivity.MODE_LOGIN, next.getStringExtra(WelcomeActivity.EXTRA_MODE))
    }

    @Test
    fun signedInStartWithFacilityOpensHomeAndTellsTheServiceTheAppIsOpen() {
        val userId = app.signIn("anna@example.com", "secret1")
        FacilityStorage(app.context).setSelectedFacility(SelectedFacility("fac-1", "Downtown Gym"))
        val splash = app.launch(SplashActivity::class.java)
        assertEquals(HomeActivity::class.java.name, app.nextStarted(splash).component?.className)
        assertEquals("fac-1", config.Constants.SELECTED_FACILITY_ID)
        // The open is reported asynchronously, so waitFor polls until the user's opens counter is
        // above zero.
        app.waitFor { app.backend.users.getValue(userId).opens.takeIf { it > 0 } }
    }

    @Test
    fun signedInUserWithSeveralProfilesChoosesOne() {
        app.signIn("marco@example.com", "secret2")
        val splash = app.launch(SplashActivity::class.java)
        val intent = app.nextStarted(splash)
        assertEquals(WelcomeActivity.MODE_MERGE_USERS, intent.getStringExtra(WelcomeActivity.EXTRA_MODE))
        // The page lists the account's profiles; choosing one opens its session, and the start screen goes on to home.
        val welcome = app.launch(WelcomeActivity::class.java, intent)
        // Waits until exactly two profile buttons are laid out before picking one by its text.
        val profiles = app.waitFor { welcome.findViewById<ViewGroup>(loginsdk.R.id.layout_profiles).takeIf { it.childCount == 2 } }
        (0 until 2).map { profiles.getChildAt(it) as Button }.single { it.text == "Marco B." }.performClick()
        app.waitFor { welcome.isFinishing.takeIf { it } }
        // The welcome result is delivered to splash by hand with RESULT_OK, and splash then goes
        // on to home.
        shadowOf(splash).receiveResult(intent, Activity.RESULT_OK, null)
        assertEquals(HomeActivity::class.java.name, app.nextStarted(splash).component?.className)
        // The signed-in account now resolves to user-3, the profile chosen.
        assertEquals("user-3", AccountHelper.getAccountId(app.context, AccountHelper.getAccount(app.context)!!))
        // The service's facility of that profile is the selected one, and the next start goes straight home.
        assertEquals("fac-2", config.Constants.SELECTED_FACILITY_ID)
        // A fresh splash launch goes straight to home, with no welcome screen in between.
        assertEquals(HomeActivity::class.java.name, app.nextStarted(app.launch(SplashActivity::class.java)).component?.className)
    }

    @Test
    fun failedLoginStatusFallsBackToLocalChecks() {
        app.signIn("anna@example.com", "secret1")
        // With the backend stopped, the login status request fails and splash decides only from
        // what is stored on the device.
        app.backend.stop()
        val splash = app.launch(SplashActivity::class.java)
        // No facility is selected and the policy was never accepted on this device.
        assertEquals(WelcomeActivity.MODE_ACCEPT_POLICY, app.nextStarted(splash).getStringExtra(WelcomeActivity.EXTRA_MODE))
    }
}
