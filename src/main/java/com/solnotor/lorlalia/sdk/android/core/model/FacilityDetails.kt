package com.solnotor.lorlalia.sdk.android.core.model

/** A facility's details page: address, contacts and opening hours. */
class FacilityDetails(
    val facilityId: String,
    val name: String?,
    val address: String?,
    val phoneNumber: String?,
    val email: String?,
    val openingHours: String?,
)
