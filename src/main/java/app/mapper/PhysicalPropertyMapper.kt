package app.mapper

import com.solnotor.lorlalia.sdk.android.common.model.GenericPhysicalProperty
import com.solnotor.lorlalia.sdk.android.common.model.MeasuredValue

/** The entered value as the service takes a physical property. */
fun MeasuredValue.toPhysicalProperty(): GenericPhysicalProperty =
    GenericPhysicalProperty().propertyType(type).value(value).unit(unit)
