package com.solnotor.lorlalia.sdk.android.common.model

/** One value of a physical property with its unit, built fluently. */
class PhysicalPropertyValue {
    var value: Double? = null
    var unit: MeasurementUnitTypes? = null
    var type: PhysicalPropertyTypes? = null

    fun withValue(value: Double?) = apply { this.value = value }
    fun withUnit(unit: MeasurementUnitTypes?) = apply { this.unit = unit }
    fun withType(type: PhysicalPropertyTypes?) = apply { this.type = type }
}
