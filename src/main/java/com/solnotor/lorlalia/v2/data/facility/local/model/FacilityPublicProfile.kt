package com.solnotor.lorlalia.v2.data.facility.local.model

/** A facility's public profile: its name, contacts and the flags that pick how services are booked. */
class FacilityPublicProfile(
    val facilityId: String = "",
    val name: String = "",
    /** Bookings of this facility need a permission (a product or membership) first. */
    val isPermissionRequired: Boolean = false,
    /** Services are booked through the calendar-event calls instead of the service calls. */
    val disableSkygym: Boolean = false,
    val oldServicesBooking: Boolean = false,
    val bookingPhone: String? = null,
    val supportPhone: String? = null,
    val chatPhoneNumber: String? = null,
    val phoneNumber: String? = null
) {
    val id: String get() = facilityId

    fun hasOldServicesBooking(): Boolean = oldServicesBooking
}
