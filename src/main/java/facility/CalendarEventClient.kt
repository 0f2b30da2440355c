/*
 * Groups the SDK request descriptions for calendar events under an ApiRequest subclass whose
 * constructor passes its arguments straight through. Each nested input names an HTTP method, a
 * path and the type the answer is parsed into. The GET inputs put their values into query
 * parameters. Booking and unbooking instead send a map body of facility, service, staff and time.
 */
package facility

import android.accounts.Account
import android.content.Context
import app.config.ApiConfig
import com.solnotor.lorlalia.sdk.android.apis.client.meet.model.Meeting
import com.solnotor.lorlalia.sdk.android.common.internalInterface.ApiInput
import com.solnotor.lorlalia.sdk.android.common.internalInterface.Method
import com.solnotor.lorlalia.sdk.android.core.model.UnBookEventResultTypes
import com.solnotor.lorlalia.v2.data.calendar.local.model.CalendarEvent
import request.ApiRequest

/** The service's calls about a facility's calendar events. */
class CalendarEventClient(
    context: Context,
    instance: ApiConfig,
    facilityUrl: String?,
    calendarEventId: String?,
    account: Account?
) : ApiRequest(context, instance, facilityUrl, calendarEventId, account) {

    /**
     * Holds the unbook outcome, which stays null when the answer carries none.
     */
    class UnBookEventResult(val result: UnBookEventResultTypes? = null)

    /** One of the user's events, by id and day (partition date yyyyMMdd). */
    class EventInput(facilityId: String, eventId: String, partitionDate: Int) :
        ApiInput<CalendarEvent>(Method.GET, "/v2/enduser/calendar/Event", CalendarEvent::class.java) {
        init {
            parameters["facilityId"] = facilityId
            parameters["eventId"] = eventId
            // Parameters are strings, so the integer day is sent as its decimal digits.
            parameters["partitionDate"] = partitionDate.toString()
        }
    }

    /** Books a service slot as a calendar event (facilities whose services go through the calendar). */
    class BookEventInput(facilityId: String, serviceId: String, staffId: String, time: Long) :
        ApiInput<CalendarEvent>(Method.POST, "/v2/enduser/calendar/BookEvent", CalendarEvent::class.java) {
        /**
         * The map becomes the request body, and time goes in as the Long it is given, with no
         * conversion.
         */
        override val body: Any = mapOf("facilityId" to facilityId, "serviceId" to serviceId, "staffId" to staffId, "time" to time)
    }

    class UnBookEventInput(facilityId: String, serviceId: String, staffId: String, time: Long) :
        ApiInput<UnBookEventResult>(Method.POST, "/v2/enduser/calendar/UnbookEvent", UnBookEventResult::class.java) {
        /**
         * Unbooking takes the same four fields as BookEventInput, so a slot is named the same way
         * for both calls.
         */
        override val body: Any = mapOf("facilityId" to facilityId, "serviceId" to serviceId, "staffId" to staffId, "time" to time)
    }

    /** The online session of an event. */
    class MeetingInput(meetingId: String) : ApiInput<Meeting>(Method.GET, "/v2/enduser/meet/Meeting", Meeting::class.java) {
        init {
            // Only the meeting id is sent; no facility or event is needed.
            parameters["meetingId"] = meetingId
        }
    }
}
