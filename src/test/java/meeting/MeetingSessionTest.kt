/*
 * Drives the meeting flow end to end. MeetRepository calls reach the backend state kept in
 * app.backend.meet, and the shared MeetingManager object runs the live session that the first test
 * starts through start. Each test signs in and picks a facility in signIn. stop ends any running
 * session after each test, so the shared manager does not carry one into the next. Heart-rate
 * points go through the repository before saveActivity, and the save then reports how many points
 * were stored and the duration passed in.
 */
package meeting

import androidx.lifecycle.LiveData
import app.meeting.MeetRepository
import app.meeting.MeetingManager
import backend.meet
import com.amazonaws.services.chime.sdk.meetings.session.Attendee
import com.amazonaws.services.chime.sdk.meetings.session.MediaPlacement
import com.amazonaws.services.chime.sdk.meetings.session.Meeting
import com.solnotor.lorlalia.meet.data.MeetAttendee
import com.solnotor.lorlalia.meet.local.MeetStorage
import com.solnotor.lorlalia.sdk.android.apis.client.meet.model.JoinInfo
import config.Constants
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import resource.Resource
import result.ApiResult
import service.BookingService
import service.MeetEventsRepository
import service.MeetService
import testing.AppTestRule
import java.util.Date

/** A live session through the meeting repository and manager against the stand-in: join, attendees and tiles, heart rate, save, gates. */
@RunWith(RobolectricTestRunner::class)
class MeetingSessionTest {
    @get:Rule
    val app = AppTestRule()

    /**
     * Built fresh in signIn, after sign-in and the facility choice, from local storage and the
     * service over the rule's context.
     */
    private lateinit var repository: MeetRepository

    @Before
    fun signIn() {
        app.signIn("anna@example.com", "secret1")
        Constants.setCurrentFacility("fac-1", "Downtown Gym")
        repository = MeetRepository(MeetStorage(app.context), MeetService(app.context))
    }

    @After
    fun stop() = MeetingManager.stopNow()

    /**
     * Returns the first emitted Resource whose status is not LOADING, so callers only ever check
     * SUCCESS or ERROR.
     */
    private fun <T> LiveData<Resource<T>>.await(): Resource<T> {
        var last: Resource<T>? = null
        observeForever { last = it }
        return app.waitFor { last?.takeIf { it.status != Resource.Status.LOADING } }
    }

    /** Starts the session as the meeting screen does with the join answer. */
    private fun start(info: JoinInfo) {
        // Both !! fail the test at once if the join answer lacks a meeting or its media placement.
        val meeting = info.meeting!!
        val placement = meeting.mediaPlacement!!
        // Copies the join answer field by field into the SDK's Meeting and Attendee types; the
        // attendee's id, external user id and join token all come from info.attendee.
        MeetingManager.initialize(
            app.context,
            Meeting(meeting.externalMeetingId, MediaPlacement(placement.audioFallbackUrl, placement.audioHostUrl, placement.signalingUrl, placement.turnControlUrl), meeting.mediaRegion, meeting.meetingId),
            Attendee(info.attendee!!.attendeeId, info.attendee!!.externalUserId, info.attendee!!.joinToken)
        )
        // The ids and the name are set between initialize and startNow.
        MeetingManager.meetingId = meeting.meetingId
        MeetingManager.selfAttendeeId = "st-giulia"
        MeetingManager.selfAttendeeName = "Anna"
        MeetingManager.startNow()
    }

    @Test
    fun aFreeSessionShowsTheTrainerWithVideoAndAnotherAttendeeComingAndGoing() {
        // The cast throws if the join came back as an error, which fails the test before any
        // session starts.
        val info = (runBlocking { repository.joinMeeting("meet-yoga", "Anna", "Rossi", "Anna", "", false) } as ApiResult.ApiSuccess).data
        start(info)

        // Two attendees: the one getSelfAttendee returns and the one stored under the display name
        // given to joinMeeting.
        app.waitFor { MeetingManager.getAttendeesList().takeIf { it.size == 2 } }
        // Waits until that attendee has a video tile, then expects it to be typed Trainer.
        val trainer = app.waitFor { MeetingManager.getSelfAttendee()?.takeIf { it.video != null } }
        assertEquals(MeetAttendee.Type.Trainer, trainer.type)
        assertEquals(MeetAttendee.Type.User, MeetingManager.attendees["Anna"]!!.type)

        val state = app.backend.meet
        // Adds a second user to the backend's meet-yoga meeting; even connected without video, it
        // should appear in the manager, keyed by its short name and typed Other.
        val marco = state.addAttendee(state.meetings.getValue("meet-yoga"), "user-2", "Marco", "Marco Bianchi", "", false)
        state.connect(marco, video = false)
        val other = app.waitFor { MeetingManager.attendees["Marco"] }
        assertEquals(MeetAttendee.Type.Other, other.type)

        // Once it leaves on the backend side, the manager's list drops back to the two attendees
        // counted before.
        state.leave(marco)
        app.waitFor { MeetingManager.getAttendeesList().takeIf { it.size == 2 } }

        MeetingManager.stopNow()
        // Stopping the session locally must reach the backend: the test waits until the record for
        // user-1, the signed-in account here, is no longer connected.
        app.waitFor { state.attendees.firstOrNull { it.userId == "user-1" }?.takeIf { !it.connected } }
    }

    @Test
    fun heartRatesRecordedInTheSessionAreSavedWithIt() {
        runBlocking { repository.joinMeeting("meet-yoga", "Anna", "Rossi", "Anna", "", false) }
        // Two points for session-1, at 30_000 and 60_000; each call is awaited, so both are stored
        // before the save.
        assertEquals(Resource.Status.SUCCESS, repository.addHRValue("session-1", 120, 30_000).await().status)
        assertEquals(Resource.Status.SUCCESS, repository.addHRValue("session-1", 131, 60_000).await().status)
        // Reads the calendar event for live-yoga at fac-1 to hand to saveActivity.
        val event = (runBlocking { MeetEventsRepository(app.context).getCalendarEvent("fac-1", "live-yoga", 0, false) } as ApiResult.ApiSuccess).data

        // A duration of 90 is accepted, while aShortSessionIsNotSaved shows that 30 is refused.
        val saved = repository.saveActivity(event, "live-yoga", "session-1", 90).await()

        assertEquals(Resource.Status.SUCCESS, saved.status)
        // Both recorded points travel with the save, and the duration is stored unchanged as 90.
        assertEquals(2, app.backend.meet.saved.single().heartRates)
        assertEquals(90L, app.backend.meet.saved.single().duration)
    }

    @Test
    fun aPaidSessionIsBookedOnlyOncePaidAndNotJoinedBefore() {
        val booking = BookingService(app.context)
        // Booking is refused before the backend records a payment, and joining is refused without
        // a booking.
        val refused = runBlocking { booking.bookEvent("Live", "live-hiit", "live-hiit", true, false, Date()) }
        assertTrue(refused is ApiResult.ApiError)
        val notBooked = runBlocking { repository.joinMeeting("meet-hiit", "Anna", "Rossi", "Anna", "", false) }
        assertTrue(notBooked is ApiResult.ApiError)

        // Payments are keyed as user id and event id joined by a slash; after this the booking
        // goes through, and only then does the join return an attendee.
        app.backend.meet.paid += "user-1/live-hiit"
        assertTrue(runBlocking { booking.bookEvent("Live", "live-hiit", "live-hiit", true, false, Date()) } is ApiResult.ApiSuccess)
        assertNotNull((runBlocking { repository.joinMeeting("meet-hiit", "Anna", "Rossi", "Anna", "", false) } as ApiResult.ApiSuccess).data.attendee)
    }

    @Test
    fun aShortSessionIsNotSaved() {
        runBlocking { repository.joinMeeting("meet-yoga", "Anna", "Rossi", "Anna", "", false) }
        val event = (runBlocking { MeetEventsRepository(app.context).getCalendarEvent("fac-1", "live-yoga", 0, false) } as ApiResult.ApiSuccess).data
        // A duration of 30 ends in ERROR, and the backend's saved list stays empty.
        assertEquals(Resource.Status.ERROR, repository.saveActivity(event, "live-yoga", "session-2", 30).await().status)
        assertFalse(app.backend.meet.saved.isNotEmpty())
    }
}
