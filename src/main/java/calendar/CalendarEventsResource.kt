/*
 * Loads one calendar's events for a single day. It reads them from storage and, when shouldFetch
 * allows, requests that day's events from the API and saves the mapped results for the same
 * calendar, date and event types.
 */
package calendar

import resource.NetworkBoundResource
import com.solnotor.lorlalia.sdk.android.core.model.ItemDetails
import com.solnotor.lorlalia.v2.data.calendar.local.model.CalendarEvent
import mapper.toCalendarEvent
import java.util.Date
import utils.DateUtils

class CalendarEventsResource(
    shouldFetch: Boolean,
    private val calendarEventRepository: CalendarEventRepository,
    private val calendarId: String,
    private val date: Date,
    private val types:Array<CalendarEvent.EventType>
): NetworkBoundResource<List<CalendarEvent>, List<ItemDetails>>(shouldFetch) {
    /**
     * The request spans the whole given date, from its start of day to its end of day.
     */
    override suspend fun fetchFromRemote() =
        calendarEventRepository.calendarApi.getEvents(calendarId, DateUtils.startOfDay(date), DateUtils.endOfDay(date), null)

    override suspend fun loadFromDatabase() =
        calendarEventRepository.calendarEventStorage.getCalendarEvents(calendarId, date, types)

    /**
     * Items that fail to map to an event are dropped before saving.
     */
    override suspend fun saveCallResult(item: List<ItemDetails>) {
        calendarEventRepository.calendarEventStorage.addOrUpdateCalendarEvents(
                calendarId,
                date,
                item.mapNotNull { it.toCalendarEvent(calendarId) },
                types)
    }

    // Fetches when nothing valid is stored or no stored event has the NotParticipant status
    override suspend fun shouldFetch(data: List<CalendarEvent>?): Boolean {
        // Only the first stored event's expiry is checked. Example: a list whose first event is
        // not expired and which holds one NotParticipant event skips the fetch.
        return data == null || data.isEmpty()
                || data[0].isExpired
                || data.none { it.userStatus == CalendarEvent.UserStatus.NotParticipant }
    }
}
