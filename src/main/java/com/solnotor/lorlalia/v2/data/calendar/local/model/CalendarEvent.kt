package com.solnotor.lorlalia.v2.data.calendar.local.model

import directory.ChainFacility
import java.util.Date

/** An event of the user's calendar: a booked 1:1 service session or a group class. */
open class CalendarEvent {
    var id: String = ""
    var facilityId: String = ""
    var serviceId: String = ""
    var staffId: String = ""
    var startDate: Date = Date(0)
    var endDate: Date = Date(0)
    var partitionDate: Int = 0
    var title: String = ""
    var staffName: String = ""
    var room: String = ""
    var imageUrl: String = ""
    var facility: ChainFacility? = null
    var isLiveStreaming: Boolean = false
    var cancellationDeadline: Date? = null
    var meetingId: String? = null
    var booked: Boolean = true

    /** Live sessions: how it runs, its booking and activity type. */
    var executionMode: String? = null
    var bookingId: String? = null
    var liveActivityTypeId: String? = null
    var isFree: Boolean = false
    var classInfo: String? = null

    fun id(): String = id
    fun facilityId(): String = facilityId
    fun startDate(): Date = startDate
    fun bookingId(): String = bookingId.orEmpty()
    fun executionMode(): String = executionMode.orEmpty()
    fun eventType(): EventType = eventType
    fun userStatus(): UserStatus = userStatus

    // Group classes: the facility's calendar, seats, the user's place in it, payment and pass.
    var eventType: EventType = EventType.Service
    var calendarId: String? = null
    var eventTypeId: String = ""
    var privilegeId: String? = null
    var paymentType: String? = null
    var maxCapacity: Int? = null
    var bookedCount: Int = 0
    var waitingListCount: Int = 0
    var isWaitingListEnabled: Boolean = false
    var userStatus: UserStatus = UserStatus.NotParticipant
    var bookingUserStatus: BookingUserStatus = BookingUserStatus.CanBook
    /** How many minutes before the start the check-in opens. */
    var checkInMinutesBefore: Int = 0
    var qrCode: String? = null
    var hasReminder: Boolean = false
    /** Until when the stored copy is current. */
    var expiresAt: Date? = null

    enum class EventType { Class, Service, Appointment, Other }
    enum class UserStatus { NotParticipant, Booked, CheckedIn, WaitingList }
    enum class BookingUserStatus { CanBook, InPenalty }

    /** What the user can do with the event now. */
    sealed class CalendarEventAction {
        object Book : CalendarEventAction()
        object Join : CalendarEventAction()
        object CheckIn : CalendarEventAction()
        object CancelBooking : CalendarEventAction()
        object JoinWaitlist : CalendarEventAction()
        object LeaveWaitlist : CalendarEventAction()
        object WaitlistCheckIn : CalendarEventAction()
        object CancelEntry : CalendarEventAction()
        object CancelWaitlist : CalendarEventAction()
        class ToggleBooking(val isWaitlist: Boolean) : CalendarEventAction()
        object Unavailable : CalendarEventAction()
        object Closed : CalendarEventAction()
    }

    val isFull: Boolean get() = maxCapacity?.let { bookedCount >= it } ?: false
    val isCancellable: Boolean get() = cancellationDeadline?.let { Date().before(it) } ?: true
    val isCheckInOpen: Boolean get() = Date().let { !it.before(Date(startDate.time - checkInMinutesBefore * 60_000L)) && it.before(endDate) }
    val isExpired: Boolean get() = expiresAt?.before(Date()) ?: true
    val isClosed: Boolean get() = !Date().before(endDate)

    /**
     * The action the event's button performs: [activateWaitingList] when the user asks for the waiting list,
     * [toggle] where one button switches between booking and the waiting list.
     */
    fun getAction(activateWaitingList: Boolean, toggle: Boolean): CalendarEventAction = when {
        isClosed -> CalendarEventAction.Closed
        toggle && userStatus != UserStatus.Booked && userStatus != UserStatus.CheckedIn ->
            CalendarEventAction.ToggleBooking(userStatus == UserStatus.WaitingList)
        userStatus == UserStatus.Booked -> if (isCheckInOpen) CalendarEventAction.CheckIn else CalendarEventAction.CancelBooking
        userStatus == UserStatus.WaitingList ->
            if (isCheckInOpen && !isFull) CalendarEventAction.WaitlistCheckIn else CalendarEventAction.LeaveWaitlist
        userStatus == UserStatus.CheckedIn -> CalendarEventAction.Unavailable
        isFull || activateWaitingList -> if (isWaitingListEnabled) CalendarEventAction.JoinWaitlist else CalendarEventAction.Unavailable
        isLiveStreaming -> CalendarEventAction.Join
        else -> CalendarEventAction.Book
    }

    /** What the class pass's QR code holds. */
    fun getQrCodeData(): String = qrCode ?: "$eventId:$partitionDate"

    val eventId: String get() = id
    val date: Date get() = startDate
    val hasMeeting: Boolean get() = !meetingId.isNullOrBlank()

    override fun toString() = "CalendarEvent(id=$id, facilityId=$facilityId, serviceId=$serviceId, staffId=$staffId, startDate=$startDate)"
}
