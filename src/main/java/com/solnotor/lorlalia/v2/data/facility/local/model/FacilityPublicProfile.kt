package com.solnotor.lorlalia.v2.data.facility.local.model

/** A facility's public profile as the app keeps it: contact numbers, chain, position, features and permissions. */
data class FacilityPublicProfile(
    val facilityId: String,
    val name: String? = null,
    val url: String? = null,
    val chainId: String? = null,
    val address: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val phoneNumber: String? = null,
    val chatPhoneNumber: String? = null,
    val bookingPhone: String? = null,
    val supportPhone: String? = null,
    val isPermissionRequired: Boolean? = null,
    val disableSkygym: Boolean? = null,
    val isTgAppMigrated: Boolean? = null,
    val oldServicesBooking: Boolean? = null,
    val features: List<String>? = null,
    val permissions: List<String>? = null,
) {
    val id: String get() = facilityId

    fun hasOldServicesBooking(): Boolean = oldServicesBooking == true
}
