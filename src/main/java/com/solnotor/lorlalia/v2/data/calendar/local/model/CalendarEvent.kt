package com.solnotor.lorlalia.v2.data.calendar.local.model

import directory.ChainFacility
import java.util.Date

/** An event of the user's calendar: here a booked 1:1 service session. */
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

    /** Live sessions: the kind of event, the user's place in it, how it runs, its booking and activity type. */
    var eventType: String? = null
    var userStatus: String? = null
    var executionMode: String? = null
    var bookingId: String? = null
    var liveActivityTypeId: String? = null
    var isFree: Boolean = false
    var classInfo: String? = null

    enum class EventType { Class, Service, Other }
    enum class UserStatus { NotParticipant, Participant, WaitingList, CheckedIn }

    fun id(): String = id
    fun facilityId(): String = facilityId
    fun startDate(): Date = startDate
    fun bookingId(): String = bookingId.orEmpty()
    fun executionMode(): String = executionMode.orEmpty()
    fun eventType(): EventType = EventType.values().firstOrNull { it.name == eventType } ?: EventType.Other
    fun userStatus(): UserStatus = UserStatus.values().firstOrNull { it.name == userStatus } ?: UserStatus.NotParticipant

    val eventId: String get() = id
    val date: Date get() = startDate
    val hasMeeting: Boolean get() = !meetingId.isNullOrBlank()

    override fun toString() = "CalendarEvent(id=$id, facilityId=$facilityId, serviceId=$serviceId, staffId=$staffId, startDate=$startDate)"
}
