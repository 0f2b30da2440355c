package com.solnotor.lorlalia.sdk.android.core.model

/** What kind of place a facility is. */
enum class FacilityTypes { Gym, Virtual, Outdoor }
