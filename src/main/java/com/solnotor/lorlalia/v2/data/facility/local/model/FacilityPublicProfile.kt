package com.solnotor.lorlalia.v2.data.facility.local.model

/** A facility's public profile: name, contacts, chain, position, features, permissions and the flags that pick how services are booked. */
data class FacilityPublicProfile(
    val facilityId: String = "",
    val name: String = "",
    val url: String? = null,
    val chainId: String? = null,
    val address: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val phoneNumber: String? = null,
    val chatPhoneNumber: String? = null,
    val bookingPhone: String? = null,
    val supportPhone: String? = null,
    /** Bookings of this facility need a permission (a product or membership) first. */
    val isPermissionRequired: Boolean = false,
    /** Services are booked through the calendar-event calls instead of the service calls. */
    val disableSkygym: Boolean = false,
    val isTgAppMigrated: Boolean? = null,
    val oldServicesBooking: Boolean = false,
    val features: List<String>? = null,
    val permissions: List<String>? = null,
) {
    val id: String get() = facilityId

    fun hasOldServicesBooking(): Boolean = oldServicesBooking
}
