package com.solnotor.lorlalia.sdk.android.common.model

/** A physical property of a saved activity, as the service takes it. */
class GenericPhysicalProperty {
    var propertyType: PhysicalPropertyTypes? = null
    var value: Double? = null
    var unit: MeasurementUnitTypes? = null

    fun propertyType(type: PhysicalPropertyTypes?) = apply { propertyType = type }
    fun value(value: Double?) = apply { this.value = value }
    fun unit(unit: MeasurementUnitTypes?) = apply { this.unit = unit }
}
