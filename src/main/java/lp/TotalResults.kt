/*
 * Presents the four totals as PhysicalProperty values. There are two plain counts with no type or
 * unit (sessions and active days) and two typed amounts: distance in metres and calories in kcal.
 * Every call builds a new PhysicalProperty.
 */
package lp

import com.solnotor.lorlalia.sdk.android.common.model.MeasurementUnitTypes
import com.solnotor.lorlalia.sdk.android.common.model.PhysicalProperty
import com.solnotor.lorlalia.sdk.android.common.model.PhysicalPropertyTypes

/** The user's totals over all logged activities: sessions, active days, distance (m) and calories. */
class TotalResults(val sessions: Int = 0, val activeDays: Int = 0, val distance: Double = 0.0, val calories: Double = 0.0) {
    fun firstCount(): PhysicalProperty = PhysicalProperty().value(sessions.toDouble())
    fun secondCount(): PhysicalProperty = PhysicalProperty().value(activeDays.toDouble())
    fun firstAmount(): PhysicalProperty =
        PhysicalProperty().type(PhysicalPropertyTypes.Distance).unit(MeasurementUnitTypes.Meter).value(distance)
    fun secondAmount(): PhysicalProperty =
        PhysicalProperty().type(PhysicalPropertyTypes.Calories).unit(MeasurementUnitTypes.Kcal).value(calories)
}
