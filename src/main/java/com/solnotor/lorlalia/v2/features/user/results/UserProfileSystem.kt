package com.solnotor.lorlalia.v2.features.user.results

import com.solnotor.lorlalia.sdk.android.common.model.MeasurementSystemTypes
import com.solnotor.lorlalia.v2.data.user.local.model.UserProfile

/** The profile's unit system, metric when it names none. */
fun UserProfile.getMeasurementSystem(): MeasurementSystemTypes = measurementSystem()
