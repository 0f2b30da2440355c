package com.solnotor.lorlalia.sdk.android.core.model

/** A facility as the lists show it. */
class FacilitySummary(
    val id: String,
    val name: String?,
    val url: String?,
    val chainId: String?,
    val address: String?,
    val latitude: Double?,
    val longitude: Double?,
    val distance: Double?,
    val isClosed: Boolean?,
    val facilityType: FacilityTypes?,
)
