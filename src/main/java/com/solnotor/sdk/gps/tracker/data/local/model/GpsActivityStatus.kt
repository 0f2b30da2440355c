package com.solnotor.sdk.gps.tracker.data.local.model

/** Where a tracked activity is: recording, paused, or finished. */
enum class GpsActivityStatus {
    STARTED,
    PAUSED,
    ENDED
}
