package com.solnotor.lorlalia.sdk.android.common.model

/** A value the user entered for one property (a distance, a duration) in a unit. */
data class MeasuredValue(val type: PhysicalPropertyTypes, val value: Double, val unit: MeasurementUnitTypes)
