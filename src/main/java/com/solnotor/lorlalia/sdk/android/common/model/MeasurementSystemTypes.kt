package com.solnotor.lorlalia.sdk.android.common.model

/** The user's unit system. */
enum class MeasurementSystemTypes {
    Metric,
    UsStandard
}
