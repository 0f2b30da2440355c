/*
 * Builds the body of a POST that records the user's height. Each setter puts one key into a map,
 * and that map is sent as the body.
 */
package com.solnotor.lorlalia.sdk.android.biometrics.service.user.input

import com.solnotor.lorlalia.sdk.android.common.internalInterface.ApiInput
import com.solnotor.lorlalia.sdk.android.common.internalInterface.Method
import com.solnotor.lorlalia.sdk.android.common.model.MeasurementUnitTypes
import java.util.Date

/** Records the user's height at a date, in the given unit. */
class HeightMeasurementInput : ApiInput<String>(Method.POST, "/v2/enduser/biometrics/RecordHeight", String::class.java) {
    /**
     * A LinkedHashMap keeps keys in the order the setters were first called. A setter called twice
     * replaces its value, and a setter never called leaves its key out.
     */
    private val fields = LinkedHashMap<String, Any?>()
    /**
     * Returns the same live map each time, so setter calls made after reading it still show.
     */
    override val body: Any? get() = fields

    fun setHeight(value: Double) { fields["height"] = value }
    /**
     * The date is stored as epoch milliseconds, taken from Date.time.
     */
    fun setDate(value: Date) { fields["date"] = value.time }
    /**
     * The unit is sent as the enum constant's name.
     */
    fun setUnit(value: MeasurementUnitTypes) { fields["unit"] = value.name }
}
