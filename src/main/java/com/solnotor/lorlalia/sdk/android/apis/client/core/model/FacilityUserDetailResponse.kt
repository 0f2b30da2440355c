package com.solnotor.lorlalia.sdk.android.apis.client.core.model

/** The user's membership at a facility. */
class FacilityUserDetailResponse(
    val facilityId: String?,
    val membershipId: String?,
    val membershipStatus: String?,
    val membershipName: String?,
    val expirationDate: String?,
)
