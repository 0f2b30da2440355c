package com.solnotor.lorlalia.sdk.android.training.model

/** A live session saved to the user's activities. */
class SavedActivity(
    val id: String = "",
    val physicalActivityId: String = "",
    val duration: Long = 0,
    val heartRatePoints: Int = 0
)
