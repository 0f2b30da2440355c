/*
 * Runs the MeetingManager runners and jobs one by one and checks the shared attendees map and the
 * listener callbacks they produce. MeetingManager is an object shared across tests, so setUp
 * clears the map, sets the self id and name and adds listeners, and tearDown removes them again.
 * Every callback is appended to events as text, so each test can assert the exact sequence of
 * calls. Inputs use the Chime SDK types AttendeeInfo, VideoTileState and the app's DataMessage,
 * whose JSON body drives the mute and timer cases.
 */
package app.meeting

import app.messaging.DataMessage
import com.amazonaws.services.chime.sdk.meetings.audiovideo.AttendeeInfo
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoPauseState
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoTileState
import com.solnotor.lorlalia.meet.data.MeetAttendee
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The attendee and tile bookkeeping the meeting manager rests on (its runners and jobs), and the camera limit. */
@RunWith(RobolectricTestRunner::class)
class MeetingManagerRulesTest {
    /**
     * The events list records every callback in the order it happens, so a duplicate or missing
     * call shows up in the assertion.
     */
    private val events = ArrayList<String>()
    private val attendeeListener = object : MeetingManager.AttendeeListener {
        override fun onAttendeeAdded(attendee: MeetAttendee) { events += "added ${attendee.externalId}" }
        override fun onAttendeeUpdated(attendee: MeetAttendee) { events += "updated ${attendee.externalId}" }
        override fun onAttendeeRemoved(attendee: MeetAttendee) { events += "removed ${attendee.externalId}" }
    }
    private val meetingListener = object : MeetingManager.MeetingListener {
        override fun onTrainerLeft() { events += "trainer left" }
        override fun onMuteAttendee() { events += "mute me" }
        override fun onPlayTimer(durationMillis: Long) { events += "timer $durationMillis" }
    }

    @Before
    fun setUp() = runBlocking {
        MeetingManager.attendees.clear()
        // In this setup, the attendee whose external id equals selfAttendeeId becomes the Trainer,
        // and the one matching selfAttendeeName becomes the User.
        MeetingManager.selfAttendeeId = "st-giulia"
        MeetingManager.selfAttendeeName = "Anna"
        // The listener is added twice on purpose; the join test checks that it is called only
        // once.
        AddAttendeeListenerJob(attendeeListener).run()
        AddAttendeeListenerJob(attendeeListener).run()
        AddManagerListenerJob(meetingListener).run()
    }

    @After
    fun tearDown() = runBlocking {
        // Listeners and attendees are removed so the next test starts with a clean singleton.
        RemoveAttendeeListenerRunner(attendeeListener).run()
        RemoveManagerListenerRunner(meetingListener).run()
        MeetingManager.attendees.clear()
    }

    private fun join(vararg infos: AttendeeInfo) = runBlocking { AttendeesJoinedRunner(arrayOf(*infos)).run() }

    @Test
    fun joinsAreSortedIntoTrainerUserAndOthersAndContentIsLeftOut() {
        // The fourth entry is the content share of the first attendee. It is left out, so only
        // three attendees are kept.
        join(AttendeeInfo("a1", "st-giulia"), AttendeeInfo("a2", "Anna"), AttendeeInfo("a3", "Marco"), AttendeeInfo("a1#content", "st-giulia#content"))

        assertEquals(MeetAttendee.Type.Trainer, MeetingManager.attendees["st-giulia"]!!.type)
        assertEquals(MeetAttendee.Type.User, MeetingManager.attendees["Anna"]!!.type)
        assertEquals(MeetAttendee.Type.Other, MeetingManager.attendees["Marco"]!!.type)
        assertEquals(3, MeetingManager.getAttendeesList().size)
        // The listener was added twice but is kept once.
        assertEquals(listOf("added st-giulia", "added Anna", "added Marco"), events)
        // getSelfAttendee returns the very object stored under selfAttendeeId.
        assertSame(MeetingManager.attendees["st-giulia"], MeetingManager.getSelfAttendee())
    }

    @Test
    fun aTrainerLeavingAlsoTellsTheMeetingAndUnknownLeavesAreIgnored() = runBlocking {
        join(AttendeeInfo("a1", "st-giulia"), AttendeeInfo("a3", "Marco"))
        events.clear()

        // Removing an attendee who never joined is skipped without a callback.
        AttendeesRemovedRunner(arrayOf(AttendeeInfo("a3", "Marco"), AttendeeInfo("a9", "Nobody"))).run()
        assertEquals(listOf("removed Marco"), events)
        AttendeesRemovedRunner(arrayOf(AttendeeInfo("a1", "st-giulia"))).run()
        // When the trainer leaves, the attendee removal comes first and the meeting listener's
        // trainer-left call comes after it.
        assertEquals(listOf("removed Marco", "removed st-giulia", "trainer left"), events)
        assertTrue(MeetingManager.attendees.isEmpty())
    }

    @Test
    fun tilesGoToTheirAttendeeAndTheLocalTileToTheUser() = runBlocking {
        join(AttendeeInfo("a1", "st-giulia"), AttendeeInfo("a2", "Anna"))
        events.clear()
        // The arguments are tile id, attendee id, width, height, pause state and whether the tile
        // is local.
        val remote = VideoTileState(7, "a1", 640, 480, VideoPauseState.Unpaused, false)
        val local = VideoTileState(8, "a2-local-id", 640, 480, VideoPauseState.Unpaused, true)
        val stranger = VideoTileState(9, "a9", 640, 480, VideoPauseState.Unpaused, false)

        VideoTileAddedRunner(remote).run()
        // The local tile's attendee id matches no one, yet it goes to the User attendee, so local
        // tiles are matched to the user rather than by id.
        VideoTileAddedRunner(local).run()
        // A tile for an unknown attendee is dropped, so no third update is recorded.
        VideoTileAddedRunner(stranger).run()

        assertSame(remote, MeetingManager.attendees["st-giulia"]!!.video)
        assertSame(local, MeetingManager.attendees["Anna"]!!.video)
        assertEquals(listOf("updated st-giulia", "updated Anna"), events)
    }

    @Test
    fun theCameraLimitIsReachedAtFifteenVideos() {
        // Fifteen attendees join, all of type Other.
        join(*(1..15).map { AttendeeInfo("a$it", "Other $it") }.toTypedArray())
        val attendees = MeetingManager.getAttendeesList()
        attendees.take(14).forEachIndexed { i, a -> a.video = VideoTileState(i, a.attendeeId, 1, 1, VideoPauseState.Unpaused, false) }
        // Fourteen videos do not reach the limit.
        assertFalse(MeetingManager.isAttendeeLimitReached())
        attendees[14].video = VideoTileState(14, attendees[14].attendeeId, 1, 1, VideoPauseState.Unpaused, false)
        // The fifteenth video reaches it.
        assertTrue(MeetingManager.isAttendeeLimitReached())
    }

    @Test
    fun dataMessagesMuteOnlyTheNamedAttendeeAndStartTimersInSeconds() = runBlocking {
        fun message(json: String) = DataMessage(0, "System", json.toByteArray(), "a1", "st-giulia", false)
        // A mute for another name is ignored. Only the one naming the self attendee name calls
        // onMuteAttendee.
        RealtimeDataMessageJob(message("""{"subtopic":"MuteAttendee","userId":"Marco"}""")).run()
        RealtimeDataMessageJob(message("""{"subtopic":"MuteAttendee","userId":"Anna"}""")).run()
        // The duration is given in seconds and arrives in milliseconds: 90 becomes 90000.
        RealtimeDataMessageJob(message("""{"subtopic":"PlayTimer","duration":90}""")).run()
        // A body that is not JSON produces no event and does not throw.
        RealtimeDataMessageJob(message("not json")).run()
        assertEquals(listOf("mute me", "timer 90000"), events)
        // No attendee joined in this test, so there is no self attendee.
        assertNull(MeetingManager.getSelfAttendee())
    }
}
