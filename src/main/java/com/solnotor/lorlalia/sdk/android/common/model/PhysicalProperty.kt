package com.solnotor.lorlalia.sdk.android.common.model

enum class PhysicalPropertyTypes { Duration, Distance, Calories, HDistance, Move, Pace, AvgSpeed, Hr, Altitude }

/** One measured property of a training: its type, unit and value. */
class PhysicalProperty {
    var type: PhysicalPropertyTypes? = null
    var unit: MeasurementUnitTypes? = null
    var value: Double = 0.0
    fun type(value: PhysicalPropertyTypes) = apply { type = value }
    fun unit(value: MeasurementUnitTypes) = apply { unit = value }
    fun value(value: Double) = apply { this.value = value }
}
