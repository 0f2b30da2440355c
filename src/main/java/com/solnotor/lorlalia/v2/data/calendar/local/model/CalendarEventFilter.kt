package com.solnotor.lorlalia.v2.data.calendar.local.model

import java.util.UUID

/** A saved search of the class calendar: its facilities and, when set, the class types and staff it keeps. */
class CalendarEventFilter {
    var id: String = UUID.randomUUID().toString()
    var name: String = ""
    var facilityId: String = ""
    var facilityIds: List<String> = emptyList()
        private set
    var eventTypeIds: List<String> = emptyList()
    var staffIds: List<String> = emptyList()
    var isApplied: Boolean = false
    /** When it was last saved as applied (ms). */
    var appliedAt: Long = 0

    fun setFacilityIds(ids: List<String>) {
        facilityIds = ids
    }

    /** Whether the event passes the filter's class types and staff. */
    fun matches(event: CalendarEvent): Boolean =
        (eventTypeIds.isEmpty() || event.eventTypeId in eventTypeIds) && (staffIds.isEmpty() || event.staffId in staffIds)
}
