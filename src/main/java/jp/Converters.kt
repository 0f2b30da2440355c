/*
 * Copies a physical property's value, unit and type into a new property value.
 */
package jp

import com.solnotor.lorlalia.sdk.android.common.model.PhysicalProperty
import com.solnotor.lorlalia.sdk.android.common.model.PhysicalPropertyValue

/** Conversions between the service's property models. */
object Converters {
    fun toMeasurement(property: PhysicalProperty): PhysicalPropertyValue =
        PhysicalPropertyValue().withValue(property.value).withUnit(property.unit).withType(property.type)
}
