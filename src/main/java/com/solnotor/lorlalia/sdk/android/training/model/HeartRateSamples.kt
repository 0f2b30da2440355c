/*
 * Holds an activity's heart-rate values and their sampling interval, each read through a getter
 * and replaced through a setter.
 */
package com.solnotor.lorlalia.sdk.android.training.model

import com.google.gson.annotations.SerializedName

/** Heart-rate values of an activity, one every [samplingRate] seconds. */
class HeartRateSamples {
    /**
     * Keeps its default of 1 when the JSON has no samplingRate.
     */
    @SerializedName("samplingRate")
    private var rate: Int = 1
    private var samples: MutableList<Int> = ArrayList()

    val samplingRate: Int get() = rate

    fun getSamples(): MutableList<Int> = samples
    fun setSamples(values: MutableList<Int>) { samples = values }
    fun setSamplingRate(rate: Int) { this.rate = rate }
}
