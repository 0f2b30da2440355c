/*
 * Robolectric tests that drive FacilityCodeActivity through its buttons and fragments, then check
 * three places: the backend user's facility list, the facility selected in FacilityStorage, and
 * the activity result. Each test signs in through AppTestRule first. It then opens the activity on
 * its default fragment, or on the scanner when the openScanner extra is true. A typed code and a
 * scanned code take the same path. On a match the user joins the facility, it is selected and the
 * screen finishes; on no match the screen stays open and shows an error. The companion-app link
 * and the one-time token from TgAppRepository are checked the same way.
 */
package com.lorlalia.facilitycode

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.solnotor.lorlalia.v2.features.home.HomeActivity
import app.facilitycode.R
import app.api.ClientFactory
import app.api.getDataOrNull
import com.solnotor.lorlalia.v2.data.facility.local.FacilityStorage
import inputtext.FacilityCodeInputTextFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import scanner.FacilityCodeScannerFragment
import testing.AppTestRule
import backend.facilityState

@RunWith(RobolectricTestRunner::class)
class FacilityCodeActivityTest {
    /**
     * JUnit finds rules on public members, so the annotation goes on the property's getter; the
     * Kotlin backing field is private.
     */
    @get:Rule
    val app = AppTestRule()

    /**
     * The extra is always sent, false by default, so the activity opens on its default fragment
     * unless asked for the scanner.
     */
    private fun open(openScanner: Boolean = false): FacilityCodeActivity =
        app.launch(FacilityCodeActivity::class.java,
            Intent(app.context, FacilityCodeActivity::class.java).putExtra("openScanner", openScanner))

    /**
     * Runs every task queued on the main looper, so fragment swaps posted by a click are done
     * before the next view lookup.
     */
    private fun FacilityCodeActivity.idle() = shadowOf(android.os.Looper.getMainLooper()).idle()

    /**
     * Each click swaps the fragment in the container, and the next button exists only after the
     * swap, hence the idle between clicks. No idle follows the send click, so callers wait for the
     * outcome themselves.
     */
    private fun typeCode(screen: FacilityCodeActivity, code: String) {
        screen.findViewById<Button>(R.id.scanner_button).performClick()
        screen.idle()
        screen.findViewById<Button>(R.id.type_code_button).performClick()
        screen.idle()
        screen.findViewById<EditText>(R.id.code_input).setText(code)
        screen.findViewById<Button>(R.id.send_button).performClick()
    }

    @Test
    fun typedCodeJoinsTheFacilityAndSelectsIt() {
        val userId = app.signIn("anna@example.com", "secret1")
        val screen = open()
        typeCode(screen, "hill77")
        // takeIf gives null until the activity is finishing, which keeps waitFor polling.
        app.waitFor { screen.isFinishing.takeIf { it } }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // Joining is checked on the backend and selection in local storage; a passing test needs
        // both.
        assertTrue("fac-3" in app.backend.users.getValue(userId).facilities)
        assertEquals("fac-3", FacilityStorage(app.context).getSelectedFacility()?.facilityId)
    }

    @Test
    fun wrongCodeShowsTheCodesError() {
        val userId = app.signIn("anna@example.com", "secret1")
        val screen = open()
        typeCode(screen, "NOPE")
        val error = screen.findViewById<TextView>(R.id.code_error)
        app.waitFor { error.takeIf { it.isShown } }
        assertEquals("No facility has this code", error.text.toString())
        assertFalse(screen.isFinishing)
        // The failed code leaves the user's list exactly as it was, holding only fac-1.
        assertEquals(listOf("fac-1"), app.backend.users.getValue(userId).facilities)
        // The input fragment stays in place, so the user can correct the code and send it again.
        assertTrue(screen.supportFragmentManager.findFragmentById(R.id.fragment_container) is FacilityCodeInputTextFragment)
    }

    @Test
    fun aCodeTheScannerReadsJoinsLikeATypedOne() {
        val userId = app.signIn("anna@example.com", "secret1")
        val screen = open(openScanner = true)
        // With openScanner the scanner is in the container right after launch, with no click, and
        // onCodeRead is called directly with the text a scan would give.
        val scanner = screen.supportFragmentManager.findFragmentById(R.id.fragment_container) as FacilityCodeScannerFragment
        scanner.onCodeRead("RIVER22")
        app.waitFor { screen.isFinishing.takeIf { it } }
        assertTrue("fac-2" in app.backend.users.getValue(userId).facilities)
    }

    @Test
    fun companionAppLinkOpensOnlyForAMigratedFacility() {
        val userId = app.signIn("anna@example.com", "secret1")
        val screen = open()
        // This click swaps in the fragment that holds download_button; idle lets it appear.
        screen.findViewById<Button>(R.id.download_app_button).performClick()
        screen.idle()
        screen.findViewById<Button>(R.id.download_button).performClick()
        // With no migrated facility in the user's list, the click shows an AlertDialog and starts
        // nothing.
        val dialog = app.waitFor { ShadowDialog.getLatestDialog() as? AlertDialog }
        assertEquals("None of your facilities uses the companion app",
            dialog.findViewById<TextView>(android.R.id.message)?.text.toString())
        dialog.dismiss()

        // The facility is added on the backend while the screen is open. The second click then
        // opens the link, so the check reads the user's facilities at click time.
        app.backend.users.getValue(userId).facilities += "fac-3"
        screen.findViewById<Button>(R.id.download_button).performClick()
        // The started intent is a plain ACTION_VIEW on the facility's companion URL.
        val link = app.nextStarted(screen)
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals("https://companion.example.com/open/hilltop", link.dataString)
    }

    @Test
    fun anEquipmentQrCodeTheScannerReadsFromHomeJoinsItsFacility() {
        val userId = app.signIn("anna@example.com", "secret1")
        val home = app.launch(HomeActivity::class.java)
        // Robolectric records the intent the menu item starts but does not launch it; the test
        // launches it by hand on the next line.
        shadowOf(home).clickMenuItem(R.string.home_entry_facility_code)
        val screen = app.launch(FacilityCodeActivity::class.java, app.nextStarted(home))
        screen.findViewById<Button>(R.id.scanner_button).performClick()
        screen.idle()
        val scanner = screen.supportFragmentManager.findFragmentById(R.id.fragment_container) as FacilityCodeScannerFragment
        // An equipment code that matches no facility puts the error in scanner_message. The
        // scanner stays, so a second read can follow.
        scanner.onCodeRead("EQ-9")
        val message = screen.findViewById<TextView>(R.id.scanner_message)
        app.waitFor { message.text.toString().takeIf { it == "No facility has this code" } }
        scanner.onCodeRead("EQ-0001")
        app.waitFor { screen.isFinishing.takeIf { it } }
        assertTrue("fac-3" in app.backend.users.getValue(userId).facilities)
        assertEquals("fac-3", FacilityStorage(app.context).getSelectedFacility()?.facilityId)
        // Selection is also mirrored in the process-wide config.Constants value, besides
        // FacilityStorage.
        assertEquals("fac-3", config.Constants.SELECTED_FACILITY_ID)
    }

    @Test
    fun oneTimeTokenForTheCompanionApp() {
        val userId = app.signIn("anna@example.com", "secret1")
        // The repository is built outside any screen, so the token request goes straight from
        // TgAppRepository to the backend.
        val repository = tgapp.TgAppRepository(com.solnotor.lorlalia.core.local.CoreStorage(),
            tgappapi.TgAppClientFactory(app.context, ClientFactory.AppConfig("", 1, false)))
        // getOneTimeToken suspends, hence runBlocking; the !! fails the test if the result holds
        // no data.
        val token = kotlinx.coroutines.runBlocking { repository.getOneTimeToken("LoginByAccessCode") }.getDataOrNull()!!
        // The backend keeps each issued token with the user and the purpose it was asked for.
        assertEquals(userId to "LoginByAccessCode", app.backend.facilityState.oneTimeTokens[token.token])
    }
}
