package calendar

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData

import com.solnotor.lorlalia.v2.data.calendar.local.model.CalendarEvent

import common.Resource

class CalendarEventRepository {



    /**
     * Every branch yields a LiveData, so the caller sees the loading state first and then whatever
     * that branch publishes.
     */
    fun performAction(
        event: CalendarEvent,
        activateWaitingList: Boolean,
        cancellationReason: String,
        ignoreToLate: Boolean
    ): LiveData<Resource<CalendarEventResult>> = liveData {
        emit(Resource.loading())

        // The second argument to getAction is always false here, whatever the caller passes.
        val data = when (val action = event.getAction(activateWaitingList, false)) {
            is CalendarEvent.CalendarEventAction.Book,
            is CalendarEvent.CalendarEventAction.Join -> {
                bookEvent(
                    event,
                    cancellationReason,
                    ignoreToLate
                )
            }
            is CalendarEvent.CalendarEventAction.CheckIn -> {
                // A user in penalty gets Unavailable and no check-in call is made.
                if (event.bookingUserStatus == CalendarEvent.BookingUserStatus.InPenalty) {
                    // Results known right away are wrapped in a LiveData so every branch can be
                    // passed to emitSource the same way.
                    MutableLiveData<Resource<CalendarEventResult>>().apply {
                        postValue(Resource.success(CalendarEventResult.Unavailable(event)))
                    }
                }
                else {
                    checkIn(event)
                }
            }
            is CalendarEvent.CalendarEventAction.CancelBooking -> {
                cancelBooking(event)
            }
            is CalendarEvent.CalendarEventAction.LeaveWaitlist -> {
                leaveWaitingList(event, ignoreToLate)
            }
            is CalendarEvent.CalendarEventAction.JoinWaitlist -> {
                // Book directly while there are still free places
                when {
                    event.maxCapacity == null -> joinWaitingList(event, ignoreToLate)
                    // The null case is handled on the line above, so the !! only runs once
                    // maxCapacity has been seen as non-null.
                    event.bookedCount < event.maxCapacity!! ->
                        bookEvent(event, cancellationReason, ignoreToLate)
                    else -> joinWaitingList(event, ignoreToLate)
                }

            }
            is CalendarEvent.CalendarEventAction.WaitlistCheckIn -> {
                waitlistCheckIn(event)
            }
            is CalendarEvent.CalendarEventAction.CancelEntry,
            is CalendarEvent.CalendarEventAction.CancelWaitlist -> {
                cancelWaitlistEntry(event)
            }
            is CalendarEvent.CalendarEventAction.ToggleBooking -> {
                // With isWaitlist true this books the event; with false it creates a waitlist
                // entry.
                if (action.isWaitlist) {
                    bookEvent(
                        event,
                        cancellationReason,
                        ignoreToLate
                    )
                } else {
                    bookWaitlistEntry(event, ignoreToLate)
                }
            }
            is CalendarEvent.CalendarEventAction.Unavailable -> {
                MutableLiveData<Resource<CalendarEventResult>>().apply {
                    postValue(Resource.success(CalendarEventResult.Unavailable(event)))
                }
            }
            is CalendarEvent.CalendarEventAction.Closed -> {
                MutableLiveData<Resource<CalendarEventResult>>().apply {
                    postValue(Resource.success(CalendarEventResult.Closed(event)))
                }
            }
            else -> {
                MutableLiveData<Resource<CalendarEventResult>>().apply {
                    postValue(Resource.success(CalendarEventResult.Error(event)))
                }
            }
        }

        emitSource(data)
    }
}
