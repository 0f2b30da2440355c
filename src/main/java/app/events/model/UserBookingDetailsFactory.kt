package app.events.model

/** A booking as the content service reports it: booked means a reminder is set, at [bookedAt]. */
fun UserBookingDetails(
    userId: CharSequence, bookingId: String, bookingToken: String, isBooked: Boolean, bookedAt: String,
    physicalActivityId: String
) = UserBookingDetails(
    bookedOnUtc = bookedAt, reminderOnUtc = bookedAt, status = if (isBooked) "Booked" else "NotBooked",
    success = isBooked, userId = userId.toString(), waitingListOnUtc = ""
)
