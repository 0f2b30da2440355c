package units

import kotlin.math.roundToLong

/** Conversions between metres, miles, speeds and paces. */
object DistanceUnits {
    const val METERS_PER_MILE = 1609.344

    fun toMiles(meters: Int): Double = meters / METERS_PER_MILE

    fun toMiles(meters: Double): Double = meters / METERS_PER_MILE

    /** m/s → km/h, rounded to two decimals (the value is shown and sent as it is). */
    fun toKilometersPerHour(metersPerSecond: Float): Double = round(metersPerSecond * 3.6)

    /** km/h → minutes per km; 0 when not moving. */
    fun toPace(kilometersPerHour: Double): Double = if (kilometersPerHour > 0) 60.0 / kilometersPerHour else 0.0

    /** m/s → minutes per km; 0 when not moving. */
    fun speedToPace(metersPerSecond: Double): Double =
        if (metersPerSecond > 0) 1000.0 / metersPerSecond / 60.0 else 0.0

    /** A time per km (ms) → the time per mile (ms). */
    fun paceToMile(pacePerKm: Long): Long = (pacePerKm * METERS_PER_MILE / 1000.0).roundToLong()

    fun toPacePerMile(pacePerKm: Long): Long = paceToMile(pacePerKm)

    /** Rounded to two decimals. */
    fun round(value: Double): Double = Math.round(value * 100.0) / 100.0
}
