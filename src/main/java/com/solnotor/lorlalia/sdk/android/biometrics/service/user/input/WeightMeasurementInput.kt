/*
 * Builds the body of a POST that records a weight. Each setter puts one entry into an
 * insertion-ordered map that is returned as the request body, so fields never set are left out of
 * it.
 */
package com.solnotor.lorlalia.sdk.android.biometrics.service.user.input

import com.solnotor.lorlalia.sdk.android.common.internalInterface.ApiInput
import com.solnotor.lorlalia.sdk.android.common.internalInterface.Method
import com.solnotor.lorlalia.sdk.android.common.model.MeasurementUnitTypes
import java.util.Date

/** Records the user's weight at a date, in the given unit. */
class WeightMeasurementInput : ApiInput<String>(Method.POST, "/v2/enduser/biometrics/RecordWeight", String::class.java) {
    private val fields = LinkedHashMap<String, Any?>()
    override val body: Any? get() = fields

    fun setWeight(value: Double) { fields["weight"] = value }
    /**
     * Stored as epoch milliseconds, not as a Date object.
     */
    fun setDate(value: Date) { fields["date"] = value.time }
    fun setUnit(value: MeasurementUnitTypes) { fields["unit"] = value.name }
}
