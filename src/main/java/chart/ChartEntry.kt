package chart

import com.google.gson.annotations.SerializedName

/** One point of an activity's chart: [key] seconds from the start, [value] the altitude (m), [speed] in km/h. */
class ChartEntry(
    @SerializedName("key") private val x: Double = 0.0,
    @SerializedName("value") private val y: Double = 0.0,
    @SerializedName("speed") private val kmh: Double = 0.0
) {
    fun key(): Double = x
    fun value(): Double = y
    fun speed(): Double = kmh
}
