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

    val eventId: String get() = id
    val date: Date get() = startDate
    val hasMeeting: Boolean get() = !meetingId.isNullOrBlank()

    override fun toString() = "CalendarEvent(id=$id, facilityId=$facilityId, serviceId=$serviceId, staffId=$staffId, startDate=$startDate)"
}
