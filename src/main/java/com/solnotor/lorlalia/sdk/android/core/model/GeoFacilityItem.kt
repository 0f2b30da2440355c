package com.solnotor.lorlalia.sdk.android.core.model

/** A facility found by a geo search, with its distance from the searched point (metres). */
class GeoFacilityItem(
    val id: String,
    val name: String?,
    val url: String?,
    val chainId: String?,
    val address: String?,
    val latitude: Double?,
    val longitude: Double?,
    val distance: Double?,
    val isClosed: Boolean?,
    val facilityType: String?,
)
