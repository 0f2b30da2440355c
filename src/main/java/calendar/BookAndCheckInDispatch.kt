package calendar

import androidx.lifecycle.LiveDataScope
import resource.Resource
import calendar.CalendarEventRepository.CalendarEventResult

// A booked or waitlisted event continues with the check-in, any other result is passed on
internal suspend fun LiveDataScope<Resource<CalendarEventResult>>.dispatch(
    resource: Resource<CalendarEventResult>,
    calendarEventRepository: CalendarEventRepository
) {
    val calendarEventResult = resource.data
    // BookedNonCancellable, Booked and every failure are passed on without a check-in.
    if (calendarEventResult is CalendarEventResult.BookedCancellable
        || calendarEventResult is CalendarEventResult.AddedToWaitingList) {
        // The `!!` cannot fail because the type checks above exclude null.
        emitSource(calendarEventRepository.checkIn(calendarEventResult!!.event))
    } else {
        emit(resource)
    }
}
