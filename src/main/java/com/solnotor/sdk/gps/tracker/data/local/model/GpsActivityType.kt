package com.solnotor.sdk.gps.tracker.data.local.model

/** The kinds of outdoor activity the tracker records. */
enum class GpsActivityType {
    WALKING,
    RUNNING,
    BICYCLE
}
