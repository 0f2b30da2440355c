/*
 * Robolectric tests of the outdoor tracker, where OutdoorTrackerService, fed by GpsFeed, supplies
 * the walk. walk grants permissions, prepares and starts a walking activity, and sends a given
 * number of fixes. Tests then use GpsActivityViewModel or open OutdoorTrackerActivity, and check
 * panel values, the controller's button visibility, the saved activity on app.backend and the
 * map's track. getInstance shares one service, so it is released after every test.
 */
package com.solnotor.lorlalia.outdoor

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.gps.GpsActivityViewModel
import backend.outdoorActivities
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.outdoor.features.OutdoorActivity
import com.solnotor.lorlalia.outdoor.features.shared.views.OutdoorTrackerController
import com.solnotor.lorlalia.outdoor.features.tracker.OutdoorTrackerActivity
import com.solnotor.lorlalia.outdoor.features.tracker.OutdoorTrackerInfoFragment
import com.solnotor.lorlalia.results.features.activity.outdoor.OutdoorResultActivity
import com.solnotor.lorlalia.support.maps.view.MapWrapperView
import com.solnotor.lorlalia.v2.data.user.local.model.UserProfile
import com.solnotor.lorlalia.v2.features.home.HomeActivity
import com.solnotor.sdk.gps.tracker.data.local.model.GpsActivityStatus
import com.solnotor.sdk.gps.tracker.data.local.GpsActivityTrackerStorage
import com.solnotor.sdk.gps.tracker.data.local.model.GpsActivityType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import resource.Resource
import testing.AppTestRule
import tracker.OutdoorTrackerService
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class OutdoorTrackerScreensTest {
    @get:Rule
    val app = AppTestRule()

    /**
     * Releasing the shared tracker means the next test's getInstance starts a new one.
     */
    @After
    fun releaseTracker() = OutdoorTrackerService.release()

    /**
     * Lazy, because app.context is ready only once the rule has started the test.
     */
    private val feed by lazy { GpsFeed(app.context) }

    private fun walk(fixes: Int): OutdoorTrackerService {
        feed.grantLocation()
        val tracker = OutdoorTrackerService.getInstance(app.context)
        tracker.prepare(GpsActivityType.WALKING, 70.0)
        tracker.start()
        repeat(fixes) { feed.next() }
        return tracker
    }

    @Test
    fun theViewModelSavesTheFinishedWalkToTheServerAndThenForgetsIt() {
        app.signIn("anna@example.com", "secret1")
        val tracker = walk(5)
        tracker.stop()
        val id = tracker.currentActivity()!!.id
        val vm = GpsActivityViewModel()
        // Five fixes give four stored points, matching the copy saved on the server below.
        assertEquals(4, vm.getActivities(app.context, id).await().size)

        // Waits past LOADING; on success its data is the id under which the backend saved the
        // walk.
        val saved = vm.getActivityTitle(app.context, id).await { it.status != Resource.Status.LOADING }
        assertEquals(Resource.Status.SUCCESS, saved.status)
        assertEquals(4, app.backend.outdoorActivities.getValue(saved.data!!).gpsPoints.size)
        val profile: Resource<UserProfile> = vm.getUserProfile(app.context).await { it.status == Resource.Status.SUCCESS }
        assertEquals("Anna", profile.data!!.firstName)

        // After saving, the view model removes the walk from local tracker storage.
        vm.clearActivities(app.context)
        assertNull(GpsActivityTrackerStorage(app.context).getActivity(id))
    }

    private fun trackerScreen() = app.launch(OutdoorTrackerActivity::class.java, OutdoorTrackerActivity.createIntent(app.context))

    /** The value a property view of the info panel shows (its children: icon, unit, value). */
    private fun OutdoorTrackerActivity.shown(id: Int) =
        (findViewById<android.view.ViewGroup>(id).getChildAt(2) as TextView).text.toString()

    /** The info panel shows values once the user's profile (its measurement system) is loaded: a heart rate tells. */
    private fun OutdoorTrackerActivity.awaitProfile(tracker: OutdoorTrackerService) =
        app.waitFor { tracker.addHeartRate(120); shown(R.id.property_right).takeIf { it == "120" } }

    private fun OutdoorTrackerActivity.controllerButton(index: Int) =
        findViewById<OutdoorTrackerController>(R.id.activity_controller).getChildAt(index)

    @Test
    fun afterTheCountDownTheTrackerScreenOpensOnTheStartedWalk() {
        app.signIn("anna@example.com", "secret1")
        feed.grantLocation()
        val setup = app.launch(OutdoorActivity::class.java)
        setup.findViewById<Button>(R.id.button_start).performClick()
        // Five seconds of looper time cover the countdown before the tracker screen is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        val screen = app.launch(OutdoorTrackerActivity::class.java, shadowOf(setup).nextStartedActivity)
        assertFalse(screen.isFinishing)
        assertTrue(screen.supportFragmentManager.fragments.any { it is OutdoorTrackerInfoFragment })
        // Started: only the pause button (play, stop, pause).
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE), (0..2).map { screen.controllerButton(it).visibility })
    }

    @Test
    fun theInfoPanelShowsTimeDistanceAndHeartRateAndPausesAndResumesTheWalk() {
        app.signIn("anna@example.com", "secret1")
        val tracker = walk(0)
        val screen = trackerScreen()
        screen.awaitProfile(tracker)
        repeat(3) { feed.next() }
        val last = tracker.lastPoint!!
        // Three fixes 60 s apart give three minutes.
        assertEquals("03:00", screen.findViewById<TextView>(R.id.txtMainProperty).text.toString())
        // Distance is shown in kilometres with two decimals, taken from the tracker's last point.
        assertEquals(String.format(Locale.US, "%.2f", last.distance / 1000.0), screen.shown(R.id.property_left))
        assertEquals("120", screen.shown(R.id.property_right))

        // Button 2 pauses; then play and stop show and pause hides, and button 0 resumes.
        screen.controllerButton(2).performClick()
        assertEquals(GpsActivityStatus.PAUSED, tracker.currentActivity()!!.config.status)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE), (0..2).map { screen.controllerButton(it).visibility })
        screen.controllerButton(0).performClick()
        assertEquals(GpsActivityStatus.STARTED, tracker.currentActivity()!!.config.status)
    }

    @Test
    fun stoppingFromTheScreenSavesTheWalkAndOpensItsResultOverHome() {
        app.signIn("anna@example.com", "secret1")
        val tracker = walk(5)
        val screen = trackerScreen()
        // Stop is reached by pausing first, since only the pause button shows while started.
        screen.controllerButton(2).performClick()
        screen.controllerButton(1).performClick()
        val started = app.waitFor {
            // Drains every intent the screen started, waiting until there is at least one.
            generateSequence { shadowOf(screen).nextStartedActivity }.toList().takeIf { it.isNotEmpty() }
        }
        val result = started.single { it.component?.className == OutdoorResultActivity::class.java.name }
        assertTrue(started.any { it.component?.className == HomeActivity::class.java.name })
        // The result intent's id extra is the backend's id for the saved walk.
        val onServer = app.backend.outdoorActivities.getValue(result.getStringExtra("id")!!)
        assertEquals(4, onServer.gpsPoints.size)
        assertEquals(GpsActivityStatus.ENDED, tracker.currentActivity()!!.config.status)
        // Walked without a band: the result shows no heart rate.
        val page = app.launch(OutdoorResultActivity::class.java, result)
        app.waitFor { page.findViewById<View>(R.id.hr_values).takeIf { it.visibility == View.GONE } }
    }

    @Test
    fun aWalkWithoutMovementIsNotSavedAndTheScreenSaysSo() {
        app.signIn("anna@example.com", "secret1")
        val tracker = walk(0)
        val screen = trackerScreen()
        // Stopping with no fixes shows the not-enough message, and nothing reaches the backend.
        tracker.stop()
        val message = app.waitFor {
            ShadowDialog.getLatestDialog()?.findViewById<TextView>(com.afollestad.materialdialogs.R.id.md_text_message)
        }
        assertEquals(app.context.getString(R.string.outdoor_not_enough), message.text.toString())
        assertTrue(app.backend.outdoorActivities.isEmpty())
        // The dialog's positive button finishes the screen.
        ShadowDialog.getLatestDialog().findViewById<View>(com.afollestad.materialdialogs.R.id.md_button_positive).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun theMapDrawsTheTrackWithoutPlayServices() {
        app.signIn("anna@example.com", "secret1")
        val tracker = walk(4)
        val screen = trackerScreen()
        val map = screen.findViewById<MapWrapperView>(R.id.mapView)
        // Robolectric has no Play services: the map's own track view draws instead of a Google map.
        val track = map.trackView!!
        // Four fixes show as a path of three points, and the next fix adds one more.
        app.waitFor { track.polylines.singleOrNull()?.path?.size?.takeIf { it == 3 } }
        feed.next()
        assertEquals(4, track.polylines.single().path.size)
        val first = GpsActivityTrackerStorage(app.context).getPoints(tracker.currentActivity()!!.id).first()
        // The single marker sits on the first stored point of the walk.
        assertEquals(first.latitude, track.markers.single().position.latitude, 1e-9)
    }
}
