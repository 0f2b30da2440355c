/*
 * Carries out user actions on calendar events, such as booking, checking in, cancelling and
 * toggling a reminder, and reports each as LiveData of Resource wrapping a CalendarEventResult.
 * Most public entry points are thin aliases that fix arguments for book, unbook or checkIn.
 * checkIn and unbook call the remote source, then refresh the event and turn the service's answer
 * into a result variant, so success results carry the event as it stands after the action.
 * performAction reads the action the event offers and forwards the LiveData that fits it, or an
 * immediate result when no service call is needed.
 */
package calendar

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData

import com.solnotor.lorlalia.v2.data.calendar.local.model.CalendarEvent

import resource.Resource
import android.content.Context
import calendarremote.CalendarRemoteSource
import com.solnotor.lorlalia.v2.data.calendar.local.CalendarEventStorage
import com.solnotor.lorlalia.v2.utils.AppDispatchers
import kotlinx.coroutines.Dispatchers
import mapper.toCalendarEvent
import resource.ApiResponse

/**
 * Supplies the storage and remote source that CalendarEventReads declares; the booking and
 * reminder helpers receive this repository to reach them.
 */
class CalendarEventRepository(
    override val calendarEventStorage: CalendarEventStorage,
    override val calendarApi: CalendarRemoteSource
) : CalendarEventReads() {

    /**
     * Builds both collaborators from one context; the remote source gets the application context
     * and the shared AppDispatchers.
     */
    constructor(context: Context) : this(CalendarEventStorage(context), CalendarRemoteSource(context.applicationContext, AppDispatchers))

    /** The outcome of an action on a calendar event, with the event as it now stands. */
    sealed class CalendarEventResult(val event: CalendarEvent) {
        class Booked(event: CalendarEvent) : CalendarEventResult(event)
        class BookedCancellable(event: CalendarEvent) : CalendarEventResult(event)
        class BookedNonCancellable(event: CalendarEvent) : CalendarEventResult(event)
        class AddedToWaitingList(event: CalendarEvent) : CalendarEventResult(event)
        class PlaceNotAvailable(event: CalendarEvent) : CalendarEventResult(event)
        class NoPrivilege(event: CalendarEvent) : CalendarEventResult(event)
        class NoPermission(event: CalendarEvent) : CalendarEventResult(event)
        class CheckedIn(event: CalendarEvent) : CalendarEventResult(event)
        class Cancelled(event: CalendarEvent) : CalendarEventResult(event)
        class LeftWaitingList(event: CalendarEvent) : CalendarEventResult(event)
        /** The cancellation deadline has passed; cancelling now needs the user's consent to a late cancellation. */
        class TooLate(event: CalendarEvent) : CalendarEventResult(event)
        class Unavailable(event: CalendarEvent) : CalendarEventResult(event)
        class Closed(event: CalendarEvent) : CalendarEventResult(event)
        /** The reminder is set. */
        class Joined(event: CalendarEvent) : CalendarEventResult(event)
        /** The reminder is off. */
        class NotJoined(event: CalendarEvent) : CalendarEventResult(event)
        /** The class is paid per class: it needs a purchase before it can be booked. */
        class PaymentRequired(event: CalendarEvent) : CalendarEventResult(event)
        class Free(event: CalendarEvent) : CalendarEventResult(event)
        // The message is empty by default; checkIn and unbook fill it from the service's error
        // text when they have one.
        class Error(event: CalendarEvent, val message: String = "") : CalendarEventResult(event)
    }

    /** Books the event (a full class with a waiting list is reported as such). */
    fun book(event: CalendarEvent, userToken: String?, secondTry: Boolean): LiveData<Resource<CalendarEventResult>> =
        liveData(Dispatchers.IO) { book(event, this@CalendarEventRepository, userToken, secondTry) }

    fun bookEvent(event: CalendarEvent, cancellationReason: String, ignoreToLate: Boolean): LiveData<Resource<CalendarEventResult>> =
        book(event, null, false)

    /**
     * Books the event; once its check-in is open, the booking goes on to the check-in. The block stays suspended
     * while observed, so the check-in's result, which arrives later, can still be emitted into it.
     */
    fun bookEvent(event: CalendarEvent, payWithCreditCard: Boolean): LiveData<Resource<CalendarEventResult>> =
        if (event.isCheckInOpen) liveData {
            bookAndCheckIn(this@CalendarEventRepository, event, false)
            kotlinx.coroutines.awaitCancellation()
        }
        else book(event, null, false)

    /** Books a class paid per class: the payment's id goes with the booking as its token. */
    fun bookWithPayment(event: CalendarEvent, secondTry: Boolean, paymentId: String?, payWithCreditCard: Boolean): LiveData<Resource<CalendarEventResult>> =
        book(event, paymentId, secondTry)

    /** Joins the waiting list: the booking's second try, which the service answers with a waiting-list place. */
    fun joinWaitingList(event: CalendarEvent, ignoreToLate: Boolean): LiveData<Resource<CalendarEventResult>> = book(event, null, true)

    /**
     * Makes the same call as joinWaitingList: a second-try booking without a token.
     */
    fun bookWaitlistEntry(event: CalendarEvent, ignoreToLate: Boolean): LiveData<Resource<CalendarEventResult>> = book(event, null, true)

    /**
     * Emits loading first, then one final value. On ApiError the result carries the event as
     * passed in, because no refresh is done; on success it carries the refreshed event.
     */
    fun checkIn(event: CalendarEvent): LiveData<Resource<CalendarEventResult>> = liveData(Dispatchers.IO) {
        emit(Resource.loading())
        when (val answer = calendarApi.checkIn(event.eventId, event.partitionDate)) {
            is ApiResponse.ApiSuccess -> {
                val refreshed = refresh(event)
                // Only the statuses CheckedIn and PlaceNotAvailable map to their own variants. Any
                // other status becomes Error, whose message is the service's error text, else the
                // status itself, else empty. For example, a status of Full with no error object
                // yields Error with the message Full.
                emit(Resource.success(when (answer.data.status) {
                    "CheckedIn" -> CalendarEventResult.CheckedIn(refreshed)
                    "PlaceNotAvailable" -> CalendarEventResult.PlaceNotAvailable(refreshed)
                    else -> CalendarEventResult.Error(refreshed, answer.data.error?.message ?: answer.data.status.orEmpty())
                }))
            }
            is ApiResponse.ApiError -> emit(Resource.error(answer.message, CalendarEventResult.Error(event, answer.message)))
        }
    }

    /**
     * Waiting-list check-in goes through the same service call and mapping as a normal check-in.
     */
    fun waitlistCheckIn(event: CalendarEvent): LiveData<Resource<CalendarEventResult>> = checkIn(event)

    /**
     * Cancels without late-cancellation consent, reason or card payment, so a refused late
     * cancellation comes back as TooLate.
     */
    fun cancelBooking(event: CalendarEvent): LiveData<Resource<CalendarEventResult>> = unbook(event, false, null, false)

    fun cancelEvent(event: CalendarEvent, payWithCreditCard: Boolean): LiveData<Resource<CalendarEventResult>> =
        unbook(event, false, null, payWithCreditCard)

    /**
     * Among the aliases, only this one forwards ignoreToLate, so a retry after TooLate can pass
     * true.
     */
    fun leaveWaitingList(event: CalendarEvent, ignoreToLate: Boolean): LiveData<Resource<CalendarEventResult>> =
        unbook(event, ignoreToLate, null, false)

    fun cancelWaitlistEntry(event: CalendarEvent): LiveData<Resource<CalendarEventResult>> = unbook(event, false, null, false)

    /** Toggles the class reminder on the device. */
    fun setReminder(event: CalendarEvent): LiveData<Resource<CalendarEventResult>> =
        liveData(Dispatchers.IO) { setReminder(event, this@CalendarEventRepository) }

    /**
     * Gives up a booking or a waiting-list place. Past the cancellation deadline the service refuses unless
     * [ignoreToLate] (the user accepted a late cancellation, which the service counts as a penalty).
     */
    fun unbook(event: CalendarEvent, ignoreToLate: Boolean, reason: String?, payWithCreditCard: Boolean): LiveData<Resource<CalendarEventResult>> =
        liveData(Dispatchers.IO) {
            emit(Resource.loading())
            // Read from the event as passed in, before the service call, so an UnBooked answer can
            // be told apart as leaving a waiting list or cancelling a booking.
            val wasWaiting = event.userStatus == CalendarEvent.UserStatus.WaitingList
            when (val answer = calendarApi.unbookEvent(event.eventId, event.partitionDate, ignoreToLate, reason, payWithCreditCard)) {
                is ApiResponse.ApiSuccess -> {
                    val refreshed = refresh(event)
                    // UnBooked and TooLate are the only answers with their own variants; any other
                    // result becomes Error with an empty message. TooLate lets the caller ask for
                    // consent and call unbook again with ignoreToLate set.
                    emit(Resource.success(when (answer.data.result) {
                        com.solnotor.lorlalia.sdk.android.core.model.UnBookEventResultTypes.UnBooked ->
                            if (wasWaiting) CalendarEventResult.LeftWaitingList(refreshed) else CalendarEventResult.Cancelled(refreshed)
                        com.solnotor.lorlalia.sdk.android.core.model.UnBookEventResultTypes.TooLate -> CalendarEventResult.TooLate(refreshed)
                        else -> CalendarEventResult.Error(refreshed)
                    }))
                }
                is ApiResponse.ApiError -> emit(Resource.error(answer.message, CalendarEventResult.Error(event, answer.message)))
            }
        }

    /** The facility's classes on the day of [date]. */
    fun getCalendarEventsForDate(facilityId: String, date: java.util.Date, forceFetch: Boolean): LiveData<Resource<List<CalendarEvent>>> =
        CalendarEventsResource(forceFetch, this, facilityId, date, arrayOf(CalendarEvent.EventType.Class)).asLiveData()

    /**
     * Runs on the main dispatcher, because liveData is given no context. It emits loading, chooses
     * a source LiveData from the event's current action, and then forwards that source's values,
     * including the source's own loading.
     */
    fun performAction(
        event: CalendarEvent,
        activateWaitingList: Boolean,
        cancellationReason: String,
        ignoreToLate: Boolean
    ): LiveData<Resource<CalendarEventResult>> = liveData {
        emit(Resource.loading())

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
                // A user in penalty gets Unavailable at once, and the service is never asked to
                // check in.
                if (event.bookingUserStatus == CalendarEvent.BookingUserStatus.InPenalty) {
                    // A fresh LiveData with a posted value gives the fixed results the same
                    // LiveData type the other branches return, so emitSource can treat all
                    // branches alike.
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
                    // An unknown capacity means the waiting list is joined. With maxCapacity 20, a
                    // bookedCount of 18 books directly, while 20 or more joins the waiting list.
                    event.maxCapacity == null -> joinWaitingList(event, ignoreToLate)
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
                // Unavailable and Closed are answered at once from the event as passed in, without
                // any service call.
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
                // Any action not matched above ends as Error with an empty message.
                MutableLiveData<Resource<CalendarEventResult>>().apply {
                    postValue(Resource.success(CalendarEventResult.Error(event)))
                }
            }
        }

        // From here the block forwards whatever the chosen source holds, so the loading emitted
        // above is followed by that source's own values.
        emitSource(data)
    }
}
