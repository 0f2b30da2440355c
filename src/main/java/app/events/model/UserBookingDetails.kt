/*
 * Booking state for a user, with every field defaulting to an empty string or false.
 */
package app.events.model

data class UserBookingDetails (
    val bookedOnUtc: String = "",
    val reminderOnUtc: String = "",
    val status: String = "",
    val success: Boolean = false,
    val userId: String = "",
    val waitingListOnUtc: String = ""
)
