/*
 * Starts a booking through the repository and hands each value of the returned booking LiveData to
 * a BookAndCheckInObserver, which decides whether a check-in follows.
 */
package calendar

import androidx.lifecycle.LiveDataScope
import resource.Resource
import calendar.CalendarEventRepository.CalendarEventResult
import com.solnotor.lorlalia.v2.data.calendar.local.model.CalendarEvent

internal fun LiveDataScope<Resource<CalendarEventResult>>.bookAndCheckIn(
    calendarEventRepository: CalendarEventRepository,
    event: CalendarEvent,
    secondTry: Boolean
) {
    val result = calendarEventRepository.book(event, null, secondTry)
    val observer = BookAndCheckInObserver(this, calendarEventRepository)
    // Loading states are passed on too; the observer filters them out.
    result.observeForever { resource: Resource<CalendarEventResult> ->
        observer.dispatchResult(
            resource
        )
    }
}
