package com.solnotor.lorlalia.sdk.android.training.model

import com.solnotor.lorlalia.sdk.android.common.model.PhysicalProperty

/** One heart-rate reading of a training, [timeSec] seconds from its start. */
class HeartRatePoint {
    var heartRate: Int = 0
    var timeSec: Int = 0
    fun heartRate(value: Int) = apply { heartRate = value }
    fun timeSec(value: Int) = apply { timeSec = value }
}

class HeartRateData {
    var points: List<HeartRatePoint> = emptyList()
    fun points(value: List<HeartRatePoint>) = apply { points = value }
}

/** The measured properties of a training (its duration, …). */
class PropertiesData {
    var properties: List<PhysicalProperty> = emptyList()
    fun properties(value: List<PhysicalProperty>) = apply { properties = value }
}

/** The service's answer to a saved training: the id it got. */
class TrainingResult(val id: String? = null, val physicalActivityId: String? = null)

typealias TrainingSaveResponse = TrainingResult
typealias ActivitySaveResult = TrainingResult
