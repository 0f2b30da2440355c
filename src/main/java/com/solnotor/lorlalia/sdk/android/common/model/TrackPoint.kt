package com.solnotor.lorlalia.sdk.android.common.model

/** A GPS point of a saved outdoor activity; [time] in epoch seconds, [speed] in m/s. */
class TrackPoint {
    var latitude: Double? = null
    var longitude: Double? = null
    var altitude: Double? = null
    var time: Int? = null
    var speed: Float? = null

    fun latitude(value: Double?) = apply { latitude = value }
    fun longitude(value: Double?) = apply { longitude = value }
    fun altitude(value: Double?) = apply { altitude = value }
    fun time(value: Int?) = apply { time = value }
    fun speed(value: Float?) = apply { speed = value }
}
