package com.solnotor.lorlalia.v2.data.user.local.model

/** A facility the user belongs to, as the user's facility list keeps it. */
data class FacilityItem(
    val facilityId: String = "",
    val name: String? = null,
    val url: String? = null,
    val chainId: String? = null,
    val facilityType: FacilityType? = null,
) {
    enum class FacilityType { Gym, Virtual, Outdoor }
}
