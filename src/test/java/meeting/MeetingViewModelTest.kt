/*
 * Exercises MeetingViewModel's join, heart-rate and save calls against the backend state in
 * app.backend.meet. Each test sets the view model's ids, loads the profile, then joins. The join
 * books the event first, so a payment gate stops both the booking and the attendee.
 */
package meeting

import androidx.lifecycle.LiveData
import com.solnotor.lorlalia.meet.local.MeetStorage
import backend.meet
import config.Constants
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import resource.Resource
import result.ApiResult
import testing.AppTestRule

/** The meeting view model's rules against the stand-in: the booking before a join (and its gate), saving, heart rate. */
@RunWith(RobolectricTestRunner::class)
class MeetingViewModelTest {
    @get:Rule
    val app = AppTestRule()

    /**
     * JUnit builds the class once per test, so ids set in one test do not leak into another.
     */
    private val viewModel = MeetingViewModel()

    @Before
    fun signIn() {
        app.signIn("anna@example.com", "secret1")
        Constants.setCurrentFacility("fac-1", "Downtown Gym")
    }

    /**
     * Returns the first emitted value that passes done; by default that is the first value of any
     * kind.
     */
    private fun <T> LiveData<T>.await(done: (T) -> Boolean = { true }): T {
        var last: T? = null
        observeForever { last = it }
        return app.waitFor { last?.takeIf(done) }
    }

    private fun profile() {
        // Each test sets userProfile from the first non-LOADING profile before calling
        // joinMeeting.
        viewModel.userProfile = viewModel.getProfile(app.context).await { it.status != Resource.Status.LOADING }.data!!
    }

    @Test
    fun aPaidSessionStopsAtTheGateAndNothingIsBookedOrJoined() {
        viewModel.apply { meetingId = "meet-hiit"; eventId = "live-hiit" }
        profile()

        val result = viewModel.joinMeeting(app.context).await()

        assertEquals("This session must be paid before you join it", (result as ApiResult.ApiError).message)
        // Nothing reaches the backend: no booking and no attendee for user-1.
        assertTrue(app.backend.meet.booked.isEmpty())
        assertTrue(app.backend.meet.attendees.none { it.userId == "user-1" })
    }

    @Test
    fun aPaidSessionOnceBoughtIsBookedThenJoined() {
        app.backend.meet.paid += "user-1/live-hiit"
        viewModel.apply { meetingId = "meet-hiit"; eventId = "live-hiit" }
        profile()

        val info = (viewModel.joinMeeting(app.context).await() as ApiResult.ApiSuccess).data

        // The attendee's external user id is the display name.
        assertEquals("Anna", info.attendee!!.externalUserId)
        assertTrue("user-1/live-hiit" in app.backend.meet.booked)
    }

    @Test
    fun heartRatesGoToTheDatabaseAndTheTrainerAndAreSavedWithTheSession() {
        viewModel.apply { meetingId = "meet-yoga"; eventId = "live-yoga"; userId = "session-7"; joined = true }
        profile()
        viewModel.joinMeeting(app.context).await()
        // Marks the backend attendee connected directly, since no live session runs in this test.
        app.backend.meet.attendees.first { it.userId == "user-1" }.connected = true

        viewModel.sendHeartRateData(app.context, "session-7", 128, 61_000).await { it.status == Resource.Status.SUCCESS }
        // The first call registers user-1 for heart-rate tracking in meet-yoga. The second,
        // identical call is expected to read as success(false); the two are compared by their
        // string forms.
        assertTrue(viewModel.sendHRValueToTrainer(app.context, 128).await() is ApiResult.ApiSuccess)
        assertTrue("user-1/meet-yoga" in app.backend.meet.hrTracking)
        assertEquals(ApiResult.success(false).toString(), viewModel.sendHRValueToTrainer(app.context, 128).await().toString())
        // One point is saved locally for session-7, and one value, 128, is sent to the backend.
        assertEquals(1, runBlocking { MeetStorage(app.context).getHearRatePoints("session-7") }.size)
        assertEquals(listOf(128), app.backend.meet.heartRates.map { it.value })

        // 95_500 milliseconds are stored as 95: the fraction of a second is dropped.
        val saved = viewModel.saveActivity(app.context, 95_500).await()

        assertTrue(saved is ApiResult.ApiSuccess)
        assertEquals(95L, app.backend.meet.saved.single().duration)
        assertEquals(1, app.backend.meet.saved.single().heartRates)
    }
}
