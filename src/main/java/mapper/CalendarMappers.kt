/*
 * Maps service calendar items to the stored CalendarEvent. Gaps are filled from the given facility
 * id and from defaults, and each event gets an expiry five minutes ahead. The file also unwraps an
 * EventDetail and converts a FacilityItem through Converters.
 */
package mapper

import com.solnotor.lorlalia.sdk.android.core.model.EventDetail
import com.solnotor.lorlalia.sdk.android.core.model.ItemDetails
import com.solnotor.lorlalia.v2.data.calendar.local.model.CalendarEvent
import com.solnotor.lorlalia.v2.data.user.local.model.FacilityItem
import directory.ChainFacility
import java.util.Date

/** How long a stored copy of a calendar event stays current. */
private const val EVENT_VALIDITY_MS = 5 * 60_000L

/** The stored form of a calendar event of [facilityId]; null when the service sent no id or times. */
fun ItemDetails.toCalendarEvent(facilityId: String): CalendarEvent? {
    // A blank or missing id, or a missing start, yields null, so the item is not stored.
    val id = id?.takeIf { it.isNotBlank() } ?: return null
    val start = startDate ?: return null
    val item = this
    return CalendarEvent().apply {
        this.id = id
        // The item's own facility and calendar ids win; the given facility id fills either one
        // when it is absent.
        this.facilityId = item.facilityId ?: facilityId
        calendarId = item.calendarId ?: facilityId
        // A missing type defaults to Class. valueOf throws on an unknown name, which runCatching
        // turns into Class as well.
        eventType = runCatching { CalendarEvent.EventType.valueOf(item.eventType ?: "Class") }.getOrDefault(CalendarEvent.EventType.Class)
        eventTypeId = item.eventTypeId.orEmpty()
        partitionDate = item.partitionDate
        title = name.orEmpty()
        staffId = item.staffId.orEmpty()
        staffName = item.staffName.orEmpty()
        room = item.room.orEmpty()
        imageUrl = item.imageUrl.orEmpty()
        startDate = start
        // An event with no end is stored as ending at its start, with zero length.
        endDate = item.endDate ?: start
        maxCapacity = maxParticipants
        bookedCount = bookedParticipants
        waitingListCount = waitingListParticipants
        isWaitingListEnabled = waitingListEnabled
        // A missing or unrecognised status becomes NotParticipant.
        userStatus = runCatching { CalendarEvent.UserStatus.valueOf(item.userStatus ?: "") }.getOrDefault(CalendarEvent.UserStatus.NotParticipant)
        // Only the exact string "InPenalty" blocks booking; any other value, or null, gives
        // CanBook.
        bookingUserStatus = if (item.bookingUserStatus == "InPenalty") CalendarEvent.BookingUserStatus.InPenalty else CalendarEvent.BookingUserStatus.CanBook
        // Derived from userStatus as mapped just above, so it must come after that line. Booked
        // and CheckedIn count as booked.
        booked = userStatus == CalendarEvent.UserStatus.Booked || userStatus == CalendarEvent.UserStatus.CheckedIn
        cancellationDeadline = item.cancellationDeadline
        checkInMinutesBefore = item.checkInMinutesBefore
        privilegeId = item.privilegeId
        paymentType = item.paymentType
        isLiveStreaming = item.isLiveStreaming
        meetingId = item.meetingId
        qrCode = item.qrCode
        // Expires five minutes after mapping time: 5 × 60,000 ms = 300,000 ms.
        expiresAt = Date(System.currentTimeMillis() + EVENT_VALIDITY_MS)
    }
}

fun EventDetail.toItemDetails(): ItemDetails = itemDetails

/** The user's facility as the calendar lists it. */
fun FacilityItem.toCalendarFacility(): ChainFacility = Converters.convert(this)
