/*
 * Feeds JSON push payloads straight to NotificationBridge and checks what each fetch method
 * settles to. Each one gives either the data it pulls out or ERROR when a field is missing, blank
 * or wrongly cased. The rule starts without a backend, and every input here is a payload string.
 */
package notifications

import app.facility.settled
import com.solnotor.lorlalia.sdk.android.challenges.model.RecordKind
import com.solnotor.lorlalia.v2.data.notifications.local.NotificationsStorage
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import resource.Resource
import services.NotificationsService
import testing.AppTestRule

/** How the bridge reads the `notificationMessage` of a push payload. */
@RunWith(RobolectricTestRunner::class)
class NotificationBridgeTest {
    @get:Rule
    val app = AppTestRule(startBackend = false)
    /**
     * lazy, so app.context is read inside a test after the rule has set up, not when the class is
     * built.
     */
    private val bridge by lazy { NotificationBridge(app.context, NotificationsStorage(app.context), NotificationsService(app.context)) }

    /**
     * Splices message in unquoted, so callers pass the JSON object or value text exactly as it
     * should appear.
     */
    private fun push(message: String) = """{"notificationMessage": $message}"""

    @Test
    fun eventDateAndPartitionDateEachWinInTheirOwnLookup() {
        // With both dates present, fetchCalendarEvent takes calendarEventDate (20) and
        // fetchCalendarEventPartition takes partitionDate (30).
        val both = push("""{"calendarEventId": "spin-am-20261211", "calendarEventDate": 20, "partitionDate": 30}""")
        assertEquals("spin-am-20261211" to 20, app.settled(bridge.fetchCalendarEvent(both)).data)
        assertEquals("spin-am-20261211" to 30, app.settled(bridge.fetchCalendarEventPartition(both)).data)
        // Without calendarEventDate, fetchCalendarEvent falls back to partitionDate: id e with 30.
        assertEquals("e" to 30, app.settled(bridge.fetchCalendarEvent(push("""{"calendarEventId": "e", "partitionDate": 30}"""))).data)
    }

    @Test
    fun anEventPushWithNeitherIdNorDateIsAnError() {
        val empty = push("{}")
        assertEquals(Resource.Status.ERROR, app.settled(bridge.fetchCalendarEvent(empty)).status)
        assertEquals(Resource.Status.ERROR, app.settled(bridge.fetchCalendarEventPartition(empty)).status)
        assertEquals(Resource.Status.ERROR, app.settled(bridge.fetchPartitionEvent(empty)).status)
    }

    @Test
    fun aPayloadWithoutAMessageObjectIsAnError() {
        // Text that is not JSON is an error, and so is a message that is a string rather than an
        // object; an object comes back as compact JSON with the spaces removed.
        assertEquals(Resource.Status.ERROR, app.settled(bridge.fetchNotificationMessage("not json")).status)
        assertEquals(Resource.Status.ERROR, app.settled(bridge.fetchNotificationMessage("""{"notificationMessage": "text"}""")).status)
        assertEquals("""{"a":1}""", app.settled(bridge.fetchNotificationMessage(push("""{"a": 1}"""))).data)
    }

    @Test
    fun recordKindMatchesTheNameExactly() {
        assertEquals(RecordKind.Distance, app.settled(bridge.fetchRecordKind(push("""{"RecordKind": "Distance"}"""))).data)
        // Lower-case distance is refused, so the match is case-sensitive.
        assertEquals(Resource.Status.ERROR, app.settled(bridge.fetchRecordKind(push("""{"RecordKind": "distance"}"""))).status)
    }

    @Test
    fun aBlankChallengeIdIsAnErrorAndMeasurementIdsNeedAllThree() {
        // A challenge id made only of a space counts as blank.
        assertEquals(Resource.Status.ERROR, app.settled(bridge.fetchChallengeIdValidated(push("""{"challengeId": " "}"""))).status)
        assertEquals("ch-1", app.settled(bridge.fetchChallengeIdValidated(push("""{"challengeId": "ch-1"}"""))).data)
        val ids = push("""{"MeasurementDescriptorId": "m", "BiometricDescriptorId": "b", "MeasurementId": "x"}""")
        assertEquals(Triple("m", "b", "x"), app.settled(bridge.fetchMeasurementIds(ids)).data)
        // MeasurementId alone, without the two descriptor ids, is not enough.
        assertEquals(Resource.Status.ERROR, app.settled(bridge.fetchMeasurementIds(push("""{"MeasurementId": "x"}"""))).status)
    }

    @Test
    fun aDevicePushNeedsAnEventAndADate() {
        // For a device push, calendarEventDate comes back as the device's partitionDate.
        val device = app.settled(bridge.fetchDevice(push("""{"calendarEventId": "spin-am-20261211", "calendarEventDate": 20261211}"""))).data!!
        assertEquals("spin-am-20261211" to 20261211, device.calendarEventId to device.partitionDate)
        assertEquals(Resource.Status.ERROR, app.settled(bridge.fetchDevice(push("""{"calendarEventId": "spin-am-20261211"}"""))).status)
    }
}
