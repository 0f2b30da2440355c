/*
 * Toggles an event's reminder flag and saves it. The stored state is then reported as Joined when
 * a reminder is set, or NotJoined when it is cleared.
 */
package calendar

import androidx.lifecycle.LiveDataScope
import resource.Resource
import calendar.CalendarEventRepository.CalendarEventResult
import com.solnotor.lorlalia.v2.data.calendar.local.model.CalendarEvent

internal suspend fun LiveDataScope<Resource<CalendarEventResult>>.setReminder(
    event: CalendarEvent,
    calendarEventRepository: CalendarEventRepository
) {
    emit(Resource.loading())
    // The flag is flipped on the passed object itself, so any caller holding that object sees the
    // change.
    event.hasReminder = !event.hasReminder
    calendarEventRepository.calendarEventStorage.setCalendarEvents(listOf(event))
    // Reading back by id reports what storage holds, falling back to the changed event if the
    // lookup finds nothing.
    val updatedEvent = calendarEventRepository.calendarEventStorage.getCalendarEvent(event.id)
        ?: event

    if (updatedEvent.hasReminder) {
        emit(Resource.success(CalendarEventResult.Joined(updatedEvent)))
    } else {
        emit(Resource.success(CalendarEventResult.NotJoined(updatedEvent)))
    }
}
