package com.solnotor.lorlalia.outdoor

import app.gps.GpsActivityViewModel
import backend.outdoorActivities
import com.solnotor.lorlalia.v2.data.user.local.model.UserProfile
import com.solnotor.sdk.gps.tracker.data.local.GpsActivityTrackerStorage
import com.solnotor.sdk.gps.tracker.data.local.model.GpsActivityType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import resource.Resource
import testing.AppTestRule
import tracker.OutdoorTrackerService

@RunWith(RobolectricTestRunner::class)
class OutdoorTrackerScreensTest {
    @get:Rule
    val app = AppTestRule()

    @After
    fun releaseTracker() = OutdoorTrackerService.release()

    private fun walk(fixes: Int): OutdoorTrackerService {
        val feed = GpsFeed(app.context)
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
        assertEquals(4, vm.getActivities(app.context, id).await().size)

        val saved = vm.getActivityTitle(app.context, id).await { it.status != Resource.Status.LOADING }
        assertEquals(Resource.Status.SUCCESS, saved.status)
        assertEquals(4, app.backend.outdoorActivities.getValue(saved.data!!).gpsPoints.size)
        val profile: Resource<UserProfile> = vm.getUserProfile(app.context).await { it.status == Resource.Status.SUCCESS }
        assertEquals("Anna", profile.data!!.firstName)

        vm.clearActivities(app.context)
        assertNull(GpsActivityTrackerStorage(app.context).getActivity(id))
    }
}
