/*
 * Builds the body of a POST to the training Save endpoint, with TrainingResult as its result type.
 * Each chained setter fills one field of a private Body and returns this input. body hands out
 * that same Body object.
 */
package com.solnotor.lorlalia.sdk.android.training.service.user.input

import com.solnotor.lorlalia.sdk.android.common.internalInterface.ApiInput
import com.solnotor.lorlalia.sdk.android.common.internalInterface.Method
import com.solnotor.lorlalia.sdk.android.training.model.HeartRateData
import com.solnotor.lorlalia.sdk.android.training.model.PropertiesData
import com.solnotor.lorlalia.sdk.android.training.model.TrainingResult

/** Saves a finished training (a video or event workout) to the user's activities. */
class SaveTrainingInput : ApiInput<TrainingResult>(Method.POST, "/v2/enduser/training/Save", TrainingResult::class.java) {
    /**
     * The fields the request carries. A field that is never set stays null, except isManual, which
     * stays false, and extData, which stays empty.
     */
    class Body {
        var facilityId: String? = null
        var physicalActivityId: String? = null
        var isManual: Boolean = false
        /**
         * Its values may be null, unlike the attributes map of SaveOutdoorActivityInput.
         */
        var extData: Map<String, String?> = emptyMap()
        var propertiesData: PropertiesData? = null
        var name: String? = null
        var pictureUrl: String? = null
        var heartRateData: HeartRateData? = null
    }

    /**
     * There is one Body per input, and body returns it directly rather than a copy. A setter
     * called after body is read still changes what body returns.
     */
    private val data = Body()
    override val body: Any get() = data

    /**
     * The setters take non-null values, so a field set through them cannot be cleared back to
     * null.
     */
    fun facilityId(value: String) = apply { data.facilityId = value }
    fun physicalActivityId(value: String) = apply { data.physicalActivityId = value }
    fun isManual(value: Boolean) = apply { data.isManual = value }
    fun extData(value: Map<String, String?>) = apply { data.extData = value }
    fun propertiesData(value: PropertiesData) = apply { data.propertiesData = value }
    fun name(value: String) = apply { data.name = value }
    fun pictureUrl(value: String) = apply { data.pictureUrl = value }
    fun heartRateData(value: HeartRateData) = apply { data.heartRateData = value }
}
