package events

import com.solnotor.lorlalia.v2.data.calendar.local.model.CalendarEvent

/**
 * The user's upcoming events of a kind: [first] the events now booked (or on the waiting list), [second] those
 * that were stored as booked and no longer are.
 */
data class ClassesResult(val first: List<CalendarEvent>, val second: List<CalendarEvent>)
