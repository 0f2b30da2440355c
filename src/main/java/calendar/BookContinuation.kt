/*
 * Books an event through the calendar API inside a LiveData builder and emits a single outcome
 * after a loading state. An error body or an unknown status ends the booking early. Accepted
 * statuses first refresh the stored event from the API, and that stored copy decides which result
 * type is emitted.
 */
package calendar

import androidx.lifecycle.LiveDataScope
import resource.ApiError
import resource.ApiSuccess as ApiSuccessResponse
import resource.Resource
import calendar.CalendarEventRepository.CalendarEventResult
import com.solnotor.lorlalia.v2.data.calendar.local.model.CalendarEvent
import mapper.toCalendarEvent
import mapper.toItemDetails

internal suspend fun LiveDataScope<Resource<CalendarEventResult>>.book(
    event: CalendarEvent,
    calendarEventRepository: CalendarEventRepository,
    userToken: String?,
    secondTry: Boolean
) {

    emit(Resource.loading())

    val calendarId = event.calendarId ?: ""

    when (val response = calendarEventRepository.calendarApi.bookEvent(event.eventId, event.partitionDate, calendarId, userToken, secondTry)) {
        is ApiError -> emit(Resource.error(response.errorMessage, CalendarEventResult.Error(event)))
        is ApiSuccessResponse -> {
            // The body splits into the booking status string and an optional error description.
            val (status, errorResponse) = response.body

            errorResponse?.let {
                when {
                    // NoPrivilege is reported only when the event names a privilege; otherwise a
                    // privilege error falls through to a generic Error carrying the message.
                    it.type?.contains("NoPrivilegeForParticipationException") == true && !event.privilegeId.isNullOrBlank() -> emit(Resource.success(
                        CalendarEventResult.NoPrivilege(event)))
                    it.type?.contains("NoPermissionsForUserException") == true -> emit(Resource.success(
                        CalendarEventResult.NoPermission(event)))
                    else -> emit(Resource.success(CalendarEventResult.Error(event, it.message ?: "")))
                }

                // Any error body ends the booking here, even if a status was also returned.
                return@book
            }

            if (status == "PlaceNotAvailable") {
                emit(Resource.success(CalendarEventResult.PlaceNotAvailable(event)))
                return@book
            }

            // Both spellings of the too-many-participants status are accepted. Any status outside
            // these four becomes an Error with no message.
            if (status != "UserAddedToWaitingList"
                && status != "ToMuchParticipants"
                && status != "TooMuchParticipants"
                && status != "Booked"
            ) {
                emit(Resource.success(CalendarEventResult.Error(event)))
                return@book
            }

            // Refresh the stored copy of the event before reporting the outcome
            val events = if (status != "Booked") {
                // Waiting-list and too-many-participants outcomes reload only this event's
                // details; if that call fails, the original event is stored instead.
                val bookResponse = calendarEventRepository.calendarApi.getEventDetails(event.eventId, event.partitionDate)
                when (bookResponse) {
                    is ApiSuccessResponse -> listOf(bookResponse.body.itemDetails.toCalendarEvent(event.facilityId))
                    else -> listOf(event)
                }
            } else {
                // A plain booking re-reads every event of the partition date, so the stored events
                // for that date are refreshed together.
                when (val bookedResponse = calendarEventRepository.calendarApi.searchEvents(event.partitionDate)) {
                    is ApiSuccessResponse -> bookedResponse.body
                            .map { it.toItemDetails().toCalendarEvent(event.facilityId) }
                    else -> listOf(event)
                }
            }.filterNotNull()

            calendarEventRepository.calendarEventStorage.setCalendarEvents(events)

            // Reading back by id lets the result carry the stored copy; if the lookup finds
            // nothing, the event passed in is used.
            val bookedEvent = calendarEventRepository.calendarEventStorage.getCalendarEvent(event.id)
                ?: event

            when (status) {
                "ToMuchParticipants", "TooMuchParticipants" -> {
                    // Too many participants is still reported as Booked, not as a waiting-list
                    // entry.
                    emit(Resource.success(CalendarEventResult.Booked(bookedEvent)))
                }

                "Booked" -> {
                    // The refreshed cancellable flag chooses between the two results. Only
                    // BookedCancellable is followed by a check-in in dispatch.
                    if (bookedEvent.isCancellable) {
                        emit(Resource.success(CalendarEventResult.BookedCancellable(bookedEvent)))
                    } else {
                        emit(Resource.success(CalendarEventResult.BookedNonCancellable(bookedEvent)))
                    }
                }

                else -> {
                    // Only UserAddedToWaitingList reaches this branch.
                    emit(Resource.success(CalendarEventResult.AddedToWaitingList(bookedEvent)))
                }
            }
        }
    }
}
