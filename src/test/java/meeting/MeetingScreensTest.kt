/*
 * Drives the in-meeting screen with Robolectric from the extras a class's join sends. The device
 * screen comes first, its join button brings in the video fragment, and closing offers a dialog
 * whose end button leads to the saved screen or to home. Each test signs in, selects fac-1 and
 * grants audio, camera and Bluetooth permissions before any screen opens, and MeetingManager is
 * stopped after every test. Checks read the backend's meeting state: the attendees that joined and
 * the sessions saved on leaving.
 */
package meeting

import android.Manifest
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.meeting.MeetingManager
import app.sound.ManageSoundBottomSheetDialogFragment
import app.sound.SoundOutputPreferences
import backend.ServicesState
import backend.meet
import backend.services
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.meet.features.InMeetingActivity
import com.solnotor.lorlalia.meet.features.InMeetingService
import com.solnotor.lorlalia.v2.features.home.HomeActivity
import config.Constants
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.AppTestRule
import java.time.Duration

/** The live session's screens as the class's "join" opens them: device screen, join, attendees, mute, leave. */
@RunWith(RobolectricTestRunner::class)
class MeetingScreensTest {
    @get:Rule
    val app = AppTestRule()

    /**
     * Permissions are granted on the application's shadow before any screen opens.
     */
    @Before
    fun signIn() {
        app.signIn("anna@example.com", "secret1")
        Constants.setCurrentFacility("fac-1", "Downtown Gym")
        shadowOf(app.context as Application).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH)
    }

    /**
     * JUnit runs this after each test, whether it passed or failed.
     */
    @After
    fun stop() = MeetingManager.stopNow()

    /** The extras the class screen's "join" (base.startMeeting) sends for the free live yoga class. */
    private fun open(): InMeetingActivity {
        // isFree true and a partitionDate of 0 go with the free class; the session id and staff id
        // are passed as they are.
        val intent = Intent(app.context, InMeetingActivity::class.java)
            .putExtra("MEETING_ID", "meet-yoga").putExtra("MEETING_NAME", "Live yoga").putExtra("SESSION_ID", "session-1")
            .putExtra("staffId", "st-giulia").putExtra("eventId", "live-yoga").putExtra("partitionDate", 0).putExtra("isFree", true)
        return app.launch(InMeetingActivity::class.java, intent)
    }

    /**
     * The device screen is the fragment tagged deviceManagement; the wait ends once it has a view.
     */
    private fun deviceScreen(activity: InMeetingActivity): View =
        app.waitFor { activity.supportFragmentManager.findFragmentByTag("deviceManagement")?.view }

    /**
     * Taps join and waits for a MeetingVideoFragment with a view, the session screen, which is
     * returned.
     */
    private fun join(activity: InMeetingActivity): View {
        deviceScreen(activity).findViewById<View>(R.id.meetingJoin).performClick()
        return app.waitFor { activity.supportFragmentManager.fragments.filterIsInstance<MeetingVideoFragment>().firstOrNull()?.view }
    }

    /**
     * The backend attendee for user-1, the signed-in user; first throws if that user never joined.
     */
    private fun me() = app.backend.meet.attendees.first { it.userId == "user-1" }

    @Test
    fun joiningAFreeClassOpensTheSessionWithTheUserInItAndTheForegroundService() {
        val activity = open()
        assertEquals("Live yoga", deviceScreen(activity).findViewById<TextView>(R.id.meetingName).text.toString())

        val screen = join(activity)

        assertEquals("Live yoga", screen.findViewById<TextView>(R.id.meetingName).text.toString())
        // The attendee's external id is the user's first name.
        assertEquals("Anna", me().externalUserId)
        // Joining also starts InMeetingService, read as the application's next started service.
        assertEquals(InMeetingService::class.java.name, shadowOf(app.context as Application).nextStartedService.component!!.className)
    }

    /**
     * Turns the camera on and the microphone off, picks a sound output, then joins and checks
     * those choices reach the session.
     */
    @Test
    fun theDeviceScreenChecksCameraAndMicrophoneAndPicksASoundOutput() {
        val activity = open()
        val device = deviceScreen(activity)
        val fragment = activity.supportFragmentManager.findFragmentByTag("deviceManagement")!!
        val warning = device.findViewById<TextView>(R.id.meetingWarningView)

        // Turning the camera on adds the child fragment tagged MeetingCamera and hides both the
        // offline image and the warning.
        device.findViewById<View>(R.id.btnCameraView).performClick()
        app.waitFor { fragment.childFragmentManager.findFragmentByTag("MeetingCamera") }
        assertEquals(View.GONE, device.findViewById<View>(R.id.meetingOfflineImageView).visibility)
        assertEquals(View.GONE, warning.visibility)
        // Turning the microphone off shows the mic-off warning and icon; createdFromResId tells
        // which drawable was set.
        device.findViewById<View>(R.id.btnMicView).performClick()
        assertEquals(activity.getString(R.string.live_stream_mic_off), warning.text.toString())
        assertEquals(R.drawable.ic_meet_mic_off, shadowOf(device.findViewById<ImageView>(R.id.micImageView).drawable).createdFromResId)

        device.findViewById<View>(R.id.btnSoundOutputView).performClick()
        val sheet = app.waitFor { fragment.childFragmentManager.findFragmentByTag("ManageSoundBottomSheetDialogFragment") as? DialogFragment }
        // Waits until the sheet's list has bound at least one row, then picks the last one.
        val list = app.waitFor { sheet.dialog?.findViewById<RecyclerView>(R.id.soundOutputRecyclerView)?.takeIf { it.childCount > 0 } }
        list.getChildAt(list.childCount - 1).performClick()
        // The pick is stored as the selected sound output id.
        val picked = app.waitFor { SoundOutputPreferences.getSelectedSoundOutputId(app.context) }

        assertNotNull(picked)
        // The session starts as set here: microphone off, camera on.
        join(activity)
        // single: exactly one video fragment, whose arguments carry what the device screen set.
        val arguments = activity.supportFragmentManager.fragments.filterIsInstance<MeetingVideoFragment>().single().arguments!!
        assertTrue(arguments.getBoolean("muted"))
        assertTrue(arguments.getBoolean("cameraOn"))
    }

    @Test
    fun theSoundOutputSheetListsTheOutputsAgainOnARecreatedScreen() {
        val activity = open()
        deviceScreen(activity).findViewById<View>(R.id.btnSoundOutputView).performClick()
        // Looks the sheet up again through the device fragment each time, since a recreated
        // activity holds new fragment instances, and counts its rows once they are bound.
        fun rows(screen: InMeetingActivity) = app.waitFor {
            val sheet = screen.supportFragmentManager.findFragmentByTag("deviceManagement")?.childFragmentManager
                ?.findFragmentByTag("ManageSoundBottomSheetDialogFragment") as? DialogFragment
            sheet?.dialog?.findViewById<RecyclerView>(R.id.soundOutputRecyclerView)?.takeIf { it.childCount > 0 }
        }.childCount
        val shown = rows(activity)

        // app.recreate gives the new activity; its sheet must show as many rows as before.
        assertEquals(shown, rows(app.recreate(activity) as InMeetingActivity))
    }

    /** Stays in the session a little over a minute, then ends it; the saved screen's view. */
    private fun leaveAfterAMinute(activity: InMeetingActivity, screen: View): View {
        // Advances the main looper by 65 seconds, past one minute with some margin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65))
        // Close opens the CloseMeetingDialog inside the video fragment, whose end button leaves
        // the session.
        screen.findViewById<View>(R.id.close).performClick()
        val dialog = app.waitFor { activity.supportFragmentManager.fragments.filterIsInstance<MeetingVideoFragment>().firstOrNull()
            ?.childFragmentManager?.findFragmentByTag("CloseMeetingDialog") as? DialogFragment }
        app.waitFor { dialog.dialog?.findViewById<View>(R.id.close_end) }.performClick()
        // Waits for the MeetingSavedFragment's view, which is returned.
        return app.waitFor { activity.supportFragmentManager.fragments.filterIsInstance<MeetingSavedFragment>().firstOrNull()?.view }
    }

    @Test
    fun leavingAfterAMinuteSavesTheSessionAndShowsTheSavedScreen() {
        val activity = open()
        val screen = join(activity)
        val saved = leaveAfterAMinute(activity, screen)
        // Exactly one session is saved, with a duration of at least the minute spent.
        assertTrue(app.backend.meet.saved.single().duration >= 60)
        assertNotNull(saved.findViewById<View>(R.id.btn_continue))
    }

    @Test
    fun aBookedOnlineServiceLeftAfterAMinuteIsSavedAndRated() {
        val booking = ServicesState.Booking("live-pt", "user-1", "fac-1", "svc-pt", "st-anna", System.currentTimeMillis(), true, "service")
        // The booking is added to the backend's services; the launch below passes its meetingId
        // and id as the meeting and the event, and its day from ServicesState.day as the
        // partitionDate.
        app.backend.services.bookings += booking
        // The extras the booked service's "join" (base.startMeeting) sends.
        val activity = app.launch(InMeetingActivity::class.java, Intent(app.context, InMeetingActivity::class.java)
            .putExtra("MEETING_ID", booking.meetingId).putExtra("MEETING_NAME", "Personal training").putExtra("SESSION_ID", "session-2")
            .putExtra("staffId", "st-anna").putExtra("eventId", booking.id).putExtra("partitionDate", ServicesState.day(booking.start))
            .putExtra("isFree", false).putExtra("facilityId", "fac-1").putExtra("isService", true))
        val screen = join(activity)
        val saved = leaveAfterAMinute(activity, screen)
        assertTrue(app.backend.meet.saved.single().duration >= 60)
        // For a service, the saved screen's continue opens the rating sheet.
        saved.findViewById<View>(R.id.btn_continue).performClick()
        app.waitFor { activity.supportFragmentManager.findFragmentByTag("RatingBottomSheetDialogFragment") }
    }

    /**
     * The looper is not advanced here, so the session lasts less than a minute.
     */
    @Test
    fun leavingBeforeAMinuteSavesNothingAndGoesToTheResults() {
        val activity = open()
        val screen = join(activity)

        screen.findViewById<View>(R.id.close).performClick()
        val dialog = app.waitFor { activity.supportFragmentManager.fragments.filterIsInstance<MeetingVideoFragment>().firstOrNull()
            ?.childFragmentManager?.findFragmentByTag("CloseMeetingDialog") as? DialogFragment }
        app.waitFor { dialog.dialog?.findViewById<View>(R.id.close_end) }.performClick()

        // Ending early starts HomeActivity and leaves no saved session.
        assertEquals(HomeActivity::class.java.name, app.nextStarted(activity).component!!.className)
        assertTrue(app.backend.meet.saved.isEmpty())
    }
}
