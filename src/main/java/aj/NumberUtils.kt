/*
 * Turns a PhysicalPropertyValue into display text and a unit label, converting metric inputs to
 * miles-based values only for UsStandard. formatProperty joins the value and the unit with a
 * space, except for durations, which carry no label. formatValue and formatUnit split the same
 * output so each piece can be laid out separately. All number text uses Locale.US, so the decimal
 * separator is always a dot.
 */
package aj

import android.content.Context
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.sdk.android.common.model.MeasurementSystemTypes
import com.solnotor.lorlalia.sdk.android.common.model.MeasurementUnitTypes
import com.solnotor.lorlalia.sdk.android.common.model.PhysicalPropertyValue
import units.DistanceUnits
import java.util.Locale
import kotlin.math.pow
import kotlin.math.roundToLong

/** Formats physical property values and their units for display, in the user's measurement system. */
object NumberUtils {

    /**
     * Scales, rounds to a whole number, then scales back: for example, 3.14159 with decimals 2
     * becomes 314.159, then 314, then 3.14.
     */
    fun round(value: Double, decimals: Int): Double {
        val factor = 10.0.pow(decimals)
        return (value * factor).roundToLong() / factor
    }

    fun formatPhysicalPropertyValue(context: Context, property: PhysicalPropertyValue, system: MeasurementSystemTypes): String {
        // A missing value is shown as "--" whatever the unit.
        val value = property.value ?: return "--"
        // Only UsStandard converts; every other system keeps the metric value.
        val us = system == MeasurementSystemTypes.UsStandard
        return when (property.unit) {
            // Meters are shown as kilometres in the metric case, for example 5000 gives "5.00".
            MeasurementUnitTypes.Meter ->
                String.format(Locale.US, "%.2f", if (us) DistanceUnits.toMiles(value) else value / 1000.0)
            MeasurementUnitTypes.Km ->
                String.format(Locale.US, "%.2f", if (us) DistanceUnits.toMiles(value * 1000.0) else value)
            // Seconds are truncated to whole seconds before formatting.
            MeasurementUnitTypes.Sec -> duration(value.toLong())
            MeasurementUnitTypes.Km_h ->
                String.format(Locale.US, "%.1f", if (us) value * 1000.0 / DistanceUnits.METERS_PER_MILE else value)
            // Minutes per km scale up to minutes per mile by the same mile-to-km ratio, then pace
            // turns them into m:ss.
            MeasurementUnitTypes.MinKm -> pace(if (us) value * DistanceUnits.METERS_PER_MILE / 1000.0 else value)
            else -> value.roundToLong().toString()
        }
    }

    /**
     * Labels follow the same branches as the value formatter, so Meter and Km share one label; any
     * unit not listed falls back to um_moves.
     */
    fun formatPhysicalPropertyUm(context: Context, property: PhysicalPropertyValue, system: MeasurementSystemTypes): String {
        val us = system == MeasurementSystemTypes.UsStandard
        return context.getString(
            when (property.unit) {
                MeasurementUnitTypes.Meter, MeasurementUnitTypes.Km -> if (us) R.string.um_miles else R.string.um_km
                MeasurementUnitTypes.Sec -> R.string.um_time
                MeasurementUnitTypes.Km_h -> if (us) R.string.um_mph else R.string.um_km_h
                MeasurementUnitTypes.MinKm -> if (us) R.string.um_min_mi else R.string.um_min_km
                MeasurementUnitTypes.Bpm -> R.string.um_bpm
                MeasurementUnitTypes.Kcal -> R.string.um_kcal
                else -> R.string.um_moves
            }
        )
    }

    /** The value followed by its unit. */
    fun formatProperty(context: Context, property: PhysicalPropertyValue, system: MeasurementSystemTypes): String =
        if (property.unit == MeasurementUnitTypes.Sec) formatPhysicalPropertyValue(context, property, system)
        else formatPhysicalPropertyValue(context, property, system) + " " + formatPhysicalPropertyUm(context, property, system)

    /** The value alone, with [decimals] digits (distances in km or mi, durations as time). */
    fun formatValue(context: Context, property: PhysicalPropertyValue, system: MeasurementSystemTypes, decimals: Int): String {
        val value = property.value ?: return "--"
        val us = system == MeasurementSystemTypes.UsStandard
        return when (property.unit) {
            MeasurementUnitTypes.Meter ->
                String.format(Locale.US, "%.${decimals}f", if (us) DistanceUnits.toMiles(value) else value / 1000.0)
            MeasurementUnitTypes.Km ->
                String.format(Locale.US, "%.${decimals}f", if (us) DistanceUnits.toMiles(value * 1000.0) else value)
            // These three units ignore decimals and reuse the fixed formats above.
            MeasurementUnitTypes.Sec, MeasurementUnitTypes.Km_h, MeasurementUnitTypes.MinKm ->
                formatPhysicalPropertyValue(context, property, system)
            else -> String.format(Locale.US, "%.${decimals}f", value)
        }
    }

    /** The unit [formatValue] shows the value in. */
    fun formatUnit(context: Context, property: PhysicalPropertyValue, system: MeasurementSystemTypes): String =
        formatPhysicalPropertyUm(context, property, system)

    /**
     * Hours appear only when non-zero: 3725 gives "1:02:05", while 125 gives "02:05".
     */
    private fun duration(seconds: Long): String {
        val h = seconds / 3600
        val m = seconds / 60 % 60
        val s = seconds % 60
        return if (h > 0) String.format(Locale.US, "%d:%02d:%02d", h, m, s) else String.format(Locale.US, "%02d:%02d", m, s)
    }

    /** Minutes (decimal) as m:ss. */
    private fun pace(minutes: Double): String {
        // Rounds to whole seconds first, so 5.5 minutes gives 330 and "5:30".
        val total = (minutes * 60).roundToLong()
        return String.format(Locale.US, "%d:%02d", total / 60, total % 60)
    }
}
