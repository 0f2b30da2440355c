package com.solnotor.lorlalia.sdk.android.apis.client.core.model

/** A gym facility the user belongs to. */
class Facility(
    val facilityId: String?,
    val name: String?,
    val url: String?,
    val chainId: String? = null,
    val isTgAppMigrated: Boolean = false,
    val facilityType: String? = null,
    /** Classes here may be paid by card. */
    val isPaymentEnabled: Boolean = false,
) {
    val id: String? get() = facilityId
}
