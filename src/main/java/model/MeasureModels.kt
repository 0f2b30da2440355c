package model

import androidx.recyclerview.widget.DiffUtil
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import java.util.Date

/** A group of biometrics shown as one chip (body, composition…), ordered by [position]. */
@Entity(tableName = "MeasureCategory")
data class MeasureCategory(
    @PrimaryKey val id: String,
    val name: String,
    val position: Int
) {
    val order: Int get() = position
}

/** The healthy range of a biometric's values, bounds included. */
data class IdealRange(val min: Double, val max: Double) {
    fun lower(): Double = min
    fun upper(): Double = max
}

/** A value that is shown with its own label instead of a number (e.g. 1 → "Low"). */
data class SpecialValue(val value: Int, val label: String)

/** A length split in feet and inches. */
data class FeetInches(val feet: Double, val inches: Double)

/**
 * One biometric the user can measure (weight, waist…): its unit, the ruler's range and step, the ideal range,
 * the measurement it is taken with ([descriptor]) and, when loaded, its latest values ([points], newest first).
 */
@Entity(tableName = "Biometric")
data class Biometric(
    @PrimaryKey val id: String,
    val name: String,
    val type: String,
    val categoryId: String,
    val descriptor: String,
    val unit: String,
    val minValue: Double,
    val maxValue: Double,
    val step: Double,
    val defaultValue: Double,
    val idealRange: IdealRange? = null,
    val specialValues: List<SpecialValue>? = null,
    val isFeetInches: Boolean = false,
    val icon: String = ""
) {
    @Ignore var category: MeasureCategory? = null
    @Ignore var points: List<ChartDataPoint> = emptyList()

    val title: String get() = name
    val label: String get() = name
    val options: List<SpecialValue>? get() = specialValues
    val chartPoints: List<ChartDataPoint> get() = points
    /** The service sends no default points: a biometric without values starts at [defaultValue]. */
    val defaultPoints: List<ChartDataPoint> get() = emptyList()
    val targetRange: ClosedFloatingPointRange<Float>? get() = idealRange?.let { it.min.toFloat()..it.max.toFloat() }
    val iconRes: Int get() = com.solnotor.lorlalia.fninefitnesstraining.myprogress.R.drawable.ic_biometric

    class DiffCallback(private val newItems: List<Biometric>, private val oldItems: List<Biometric>) : DiffUtil.Callback() {
        override fun getOldListSize() = oldItems.size
        override fun getNewListSize() = newItems.size
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
            oldItems[oldItemPosition].id == newItems[newItemPosition].id
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
            oldItems[oldItemPosition] == newItems[newItemPosition] &&
                oldItems[oldItemPosition].points == newItems[newItemPosition].points
    }
}

/** One measured value of a biometric, taken at [date] as part of the measurement [measurementId]. */
data class ChartDataPoint(
    val id: String,
    val value: Double,
    val date: Date,
    val measurementId: String,
    val biometric: Biometric,
    val isEditable: Boolean = true,
    val isDeletable: Boolean = true
) : Comparable<ChartDataPoint> {
    val unit: String get() = biometric.unit
    val descriptor: Biometric get() = biometric
    val dateTime: Date get() = date
    /** The special value's label when there is one, else the number. */
    val label: String get() = biometric.specialValues?.firstOrNull { it.value == value.toInt() }?.label ?: value.toString()
    /** For a length kept in feet: the whole feet and the inches left. */
    val feetInches: FeetInches? get() = if (biometric.isFeetInches) FeetInches(Math.floor(value), (value - Math.floor(value)) * 12) else null

    override fun compareTo(other: ChartDataPoint): Int = value.compareTo(other.value)
}

/**
 * A measurement the user takes at once (weight; body circumferences…): the biometrics it records.
 * Also known to the screens as a measurement descriptor or a measure.
 */
@Entity(tableName = "MeasurementDescriptor")
data class Measurement(
    @PrimaryKey val id: String,
    val name: String,
    val type: String,
    val categoryId: String,
    val position: Int,
    val biometricIds: List<String>
) {
    @Ignore var biometrics: List<Biometric> = emptyList()
    @Ignore var category: MeasureCategory? = null

    fun matches(biometricId: String): Boolean = biometricIds.contains(biometricId)
}

typealias MeasurementDescriptor = Measurement
typealias Measure = Measurement

/** The user's measures at a glance: categories, measurements and each biometric with its latest values. */
class LastMeasures(
    private val categoryList: List<MeasureCategory>,
    val measurements: List<Measurement>,
    @get:JvmName("biometricList") val biometrics: List<Biometric>
) {
    fun getCategories(): List<MeasureCategory> = categoryList

    fun getBiometrics(): List<Biometric> = biometrics

    /** The biometrics of the measurement [descriptor], or null when there is no such measurement. */
    fun getBiometricsByDescriptor(descriptor: String): List<Biometric>? =
        measurements.firstOrNull { it.id == descriptor }?.biometrics
}

/** A biometric's value as ProgressDatabase keeps it. */
@Entity(tableName = "MeasureValue")
data class MeasureValue(
    @PrimaryKey val id: String,
    val biometricId: String,
    val measurementId: String,
    val value: Double,
    val date: Long
)
