package com.solnotor.lorlalia.v2.data.user.local.model

import com.solnotor.lorlalia.sdk.android.common.model.MeasurementSystemTypes

/** The signed-in user's profile as the service sends it. */
data class UserProfile(
    var userId: String? = null,
    var email: String? = null,
    var name: String? = null,
    var properties: Map<String, String?>? = null,
    var firstName: String? = null,
    var lastName: String? = null,
    var displayName: String? = null,
    var pictureUrl: String? = null,
    var weight: Double? = null,
    var height: Double? = null,
    var measurementSystem: MeasurementSystemTypes? = null
) {
    /** The unit system, metric when the profile names none. */
    fun measurementSystem(): MeasurementSystemTypes = measurementSystem ?: MeasurementSystemTypes.Metric

    /** The heart-rate band linked from the band screen: its address and name ("" for none). */
    var deviceAddress: String? = ""
    var deviceName: String? = ""

    /** The linked band's address, as the player reads it, blank for none. */
    val devicePreferred: String get() = deviceAddress.orEmpty()

    /** The lifestyle tracker the user chose (its mode, e.g. "fitbit"), kept in the profile's properties. */
    var lifestyleCode: String?
        get() = properties?.get(LIFESTYLE_TRACKER)
        set(value) { properties = properties.orEmpty() + (LIFESTYLE_TRACKER to value) }

    companion object {
        const val LIFESTYLE_TRACKER = "mwc_active_lifestyle_tracker"
    }

    /** Whether others in a live session see the user's name and picture. */
    enum class Privacy { PUBLIC, PRIVATE }

    var privacy: Privacy? = null

    fun privacy(): Privacy = privacy ?: Privacy.PUBLIC

    fun userId(): String = userId.orEmpty()

    fun firstName(): String = firstName.orEmpty()

    fun lastName(): String = lastName.orEmpty()

    fun pictureUrl(): String = pictureUrl.orEmpty()

    /** The heart-rate band's address, as the device screen reads it. */
    val hrAddress: String get() = deviceAddress.orEmpty()
}
