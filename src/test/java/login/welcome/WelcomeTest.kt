/*
 * Drives sign-in and registration from the start screen with Robolectric. The start screen is
 * launched, the intent it starts for the welcome screen is read and launched by hand, and each
 * test fills the pages, submits and checks the backend user, the stored account and the
 * preferences. Helpers wait for a view to be shown before typing or clicking, since the welcome
 * screen swaps its pages as requests finish. A welcome screen that finishes returns RESULT_OK,
 * which some tests hand back to the start screen to see where it goes next.
 */
package login.welcome

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import app.account.AccountHelper
import com.solnotor.lorlalia.sdk.android.common.model.MeasurementSystemTypes
import com.solnotor.lorlalia.sdk.android.login.ui.features.welcome.WelcomeActivity
import com.solnotor.lorlalia.v2.data.facility.local.FacilityStorage
import com.solnotor.lorlalia.v2.data.user.local.UserStorage
import com.solnotor.lorlalia.v2.features.home.HomeActivity
import com.solnotor.lorlalia.v2.features.splash.SplashActivity
import loginsdk.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import preferences.AppPreferences
import testing.AppTestRule

@RunWith(RobolectricTestRunner::class)
class WelcomeTest {
    @get:Rule
    val app = AppTestRule()

    /** Starts the app and opens the screen the start screen asks for. */
    private fun start(): Pair<SplashActivity, Intent> {
        // The start screen is kept with its intent so that the welcome screen's result can be
        // delivered back to it with receiveResult.
        val splash = app.launch(SplashActivity::class.java)
        return splash to app.nextStarted(splash)
    }

    /**
     * Waits until the view exists and is shown, so a call made while another page is up waits for
     * this page to be displayed.
     */
    private fun WelcomeActivity.view(id: Int): View = app.waitFor { findViewById<View>(id)?.takeIf { it.isShown } }

    /**
     * Casts to EditText, so it is for text fields only.
     */
    private fun WelcomeActivity.type(id: Int, text: String) = (view(id) as EditText).setText(text)

    private fun WelcomeActivity.click(id: Int) = view(id).performClick()

    /**
     * Ends by waiting for the next page's email text, which shows the email was accepted.
     */
    private fun WelcomeActivity.enterEmail(email: String) {
        type(R.id.edit_email, email)
        click(R.id.button_continue)
        view(R.id.text_email)
    }

    /**
     * Waits for the latest AlertDialog and reads its message through its shadow.
     */
    private fun dialogMessage(): String = app.waitFor { ShadowAlertDialog.getLatestAlertDialog() }
        .let { shadowOf(it).message.toString() }

    /**
     * Waits for the welcome screen to finish, then checks that it ended with RESULT_OK.
     */
    private fun WelcomeActivity.awaitResultOk() {
        app.waitFor { isFinishing.takeIf { it } }
        assertEquals(Activity.RESULT_OK, shadowOf(this).resultCode)
    }

    /**
     * Registers a new email with name, password and the privacy box, leaving the marketing box
     * unchecked.
     */
    @Test
    fun newUserRegistersAndLandsHome() {
        val (splash, intent) = start()
        val welcome = app.launch(WelcomeActivity::class.java, intent)
        welcome.enterEmail("nina@example.com")
        welcome.type(R.id.edit_first_name, "Nina")
        welcome.type(R.id.edit_last_name, "Verdi")
        welcome.type(R.id.edit_password, "secret9")
        (welcome.view(R.id.checkbox_privacy) as CheckBox).isChecked = true
        welcome.click(R.id.button_submit)
        welcome.awaitResultOk()

        // Exactly one backend user must exist with the email just registered.
        val user = app.backend.users.values.single { it.email == "nina@example.com" }
        assertEquals("Nina Verdi", user.name)
        // The marketing box was never checked, so the user is stored with marketingPolicy false.
        assertEquals(false, user.marketingPolicy)
        val account = AccountHelper.getAccount(app.context)!!
        assertEquals("nina@example.com", account.name)
        // The account stored on the device carries the backend user's id.
        assertEquals(user.userId, AccountHelper.getAccountId(app.context, account))
        // The start screen checks again and goes home.
        shadowOf(splash).receiveResult(intent, Activity.RESULT_OK, null)
        // Given RESULT_OK, the start screen starts HomeActivity.
        assertEquals(HomeActivity::class.java.name, app.nextStarted(splash).component?.className)
    }

    /**
     * A missing password, a wrong one, then a sign-in that stops at the policy page until
     * marketing is answered.
     */
    @Test
    fun registeredEmailSignsInAndAWrongPasswordShowsTheServiceMessage() {
        val welcome = app.launch(WelcomeActivity::class.java, start().second)
        welcome.enterEmail("anna@example.com")
        welcome.click(R.id.button_submit)
        // Submitting with no password sets the field's error.
        assertEquals("Required", (welcome.view(R.id.edit_password) as EditText).error)

        welcome.type(R.id.edit_password, "wrong-password")
        welcome.click(R.id.button_submit)
        assertEquals("Wrong e-mail or password", dialogMessage())
        // Its OK closes it.
        val error = ShadowAlertDialog.getLatestAlertDialog().apply { getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        // Waits until the dialog is closed; the failed attempt has stored no account.
        app.waitFor { error.takeIf { !it.isShowing } }
        assertNull(AccountHelper.getAccount(app.context))

        welcome.type(R.id.edit_password, "secret1")
        welcome.click(R.id.button_submit)
        // The marketing choice is pending: Back on the policy page returns to the password page, which signs in again.
        welcome.view(R.id.checkbox_marketing)
        welcome.onBackPressed()
        welcome.view(R.id.edit_password)
        // The backend user now has marketing answered, so the next sign-in does not stop at the
        // policy page.
        app.backend.users.getValue("user-1").marketingPolicy = true
        welcome.click(R.id.button_submit)
        welcome.awaitResultOk()
        assertEquals("user-1", AccountHelper.getAccountId(app.context, AccountHelper.getAccount(app.context)!!))
        // Signing in through the welcome screen also records the policy as accepted in the
        // preferences.
        assertTrue(AppPreferences.getInstance(app.context).isPolicyAccepted)
    }

    /**
     * Signs in with marketing already answered and checks the facility and profile stored on the
     * device.
     */
    @Test
    fun signInSelectsTheUsersFacilityAndStoresTheProfile() {
        app.backend.users.getValue("user-1").marketingPolicy = true
        val (splash, intent) = start()
        val welcome = app.launch(WelcomeActivity::class.java, intent)
        welcome.enterEmail("anna@example.com")
        welcome.type(R.id.edit_password, "secret1")
        welcome.click(R.id.button_submit)
        welcome.awaitResultOk()
        shadowOf(splash).receiveResult(intent, Activity.RESULT_OK, null)
        assertEquals(HomeActivity::class.java.name, app.nextStarted(splash).component?.className)
        // The user's facility fac-1 is selected in storage, in Constants and in the stored public
        // profile.
        assertEquals("fac-1", FacilityStorage(app.context).getSelectedFacility()?.facilityId)
        assertEquals("fac-1", config.Constants.SELECTED_FACILITY_ID)
        assertEquals("fac-1", FacilityStorage(app.context).getSelectedFacilityPublicProfile()?.facilityId)
        // The profile is polled until its first name is set, since it may be stored after the
        // screen has finished.
        val profile = app.waitFor { UserStorage(app.context).getUserProfile()?.takeIf { it.firstName != null } }
        assertEquals("Anna", profile.firstName)
        // With a delta of 0.0 the weight must be exactly 62.
        assertEquals(62.0, profile.weight!!, 0.0)
        assertEquals(MeasurementSystemTypes.Metric, profile.measurementSystem)
    }

    @Test
    fun emptyEmailIsRefused() {
        val welcome = app.launch(WelcomeActivity::class.java, start().second)
        welcome.click(R.id.button_continue)
        assertEquals("Required", (welcome.view(R.id.edit_email) as EditText).error)
        // The next page's email text is never created.
        assertNull(welcome.findViewById<View>(R.id.text_email))
    }

    /**
     * A signed-in user whose policy is pending is sent to the welcome screen in accept-policy
     * mode.
     */
    @Test
    fun pendingPolicyAndMarketingChoiceAreAnswered() {
        app.signIn("anna@example.com", "secret1")
        val (_, intent) = start()
        assertEquals(WelcomeActivity.MODE_ACCEPT_POLICY, intent.getStringExtra(WelcomeActivity.EXTRA_MODE))
        val welcome = app.launch(WelcomeActivity::class.java, intent)
        welcome.click(R.id.button_submit)
        // Submitting with the privacy box unchecked sets the box's error.
        assertEquals("Accept the privacy policy to continue", (welcome.view(R.id.checkbox_privacy) as CheckBox).error)

        (welcome.view(R.id.checkbox_privacy) as CheckBox).isChecked = true
        (welcome.view(R.id.checkbox_marketing) as CheckBox).isChecked = true
        // Both boxes checked: the submit finishes the screen and writes the marketing choice to
        // the backend user.
        welcome.click(R.id.button_submit)
        welcome.awaitResultOk()
        assertEquals(true, app.backend.users.getValue("user-1").marketingPolicy)
        assertTrue(AppPreferences.getInstance(app.context).isPolicyAccepted)
    }

    @Test
    fun signOutRemovesTheAccountAndTheNextStartAsksForLogin() {
        app.signIn("anna@example.com", "secret1")
        config.Constants.setCurrentFacility("fac-1", "Downtown Gym")
        val welcome = app.launch(WelcomeActivity::class.java, start().second)
        // The policy page replaces the first page once the policy is loaded; sign out from there.
        welcome.view(R.id.checkbox_privacy)
        welcome.click(R.id.button_sign_out)
        welcome.awaitResultOk()
        assertNull(AccountHelper.getAccount(app.context))
        // The selected facility id is empty after sign-out.
        assertEquals("", config.Constants.SELECTED_FACILITY_ID)

        // A fresh start screen then opens the welcome screen in login mode.
        val next = app.nextStarted(app.launch(SplashActivity::class.java))
        assertEquals(WelcomeActivity.MODE_LOGIN, next.getStringExtra(WelcomeActivity.EXTRA_MODE))
    }

    @Test
    fun googleSignInThatReturnsNoAccountStaysSignedOut() {
        val welcome = app.launch(WelcomeActivity::class.java, start().second)
        welcome.click(R.id.button_google)
        // The Google button starts an activity; its intent is answered with RESULT_CANCELED and no
        // data.
        val google = app.nextStarted(welcome)
        assertNotNull(google)
        shadowOf(welcome).receiveResult(google, Activity.RESULT_CANCELED, null)
        // The cancelled result shows a dialog and stores no account.
        assertEquals("You are not signed in with Google.", dialogMessage())
        assertNull(AccountHelper.getAccount(app.context))
    }
}
