/*
 * Collects an outdoor activity's title, date, type, properties, attributes, GPS track and
 * heart-rate samples. Each setter returns the same input, so the calls can be chained.
 */
package com.solnotor.lorlalia.sdk.android.training.service.user.input

import com.solnotor.lorlalia.sdk.android.common.model.GenericPhysicalProperty
import com.solnotor.lorlalia.sdk.android.common.model.TrackPoint
import com.solnotor.lorlalia.sdk.android.training.model.HeartRateSamples
import java.util.Date

/** The body of the training service's SaveOutdoorActivity call. */
class SaveOutdoorActivityInput {
    var title: String? = null
    var date: Date? = null
    var activityTypeId: String? = null
    /**
     * The lists and the map start empty rather than null, so an unset one reads as empty.
     */
    var properties: List<GenericPhysicalProperty> = emptyList()
    var attributes: Map<String, String> = emptyMap()
    var gpsPoints: List<TrackPoint> = emptyList()
    /**
     * Stays null unless heartRateSamples() is given a value.
     */
    var heartRateSamples: HeartRateSamples? = null

    fun title(value: String?) = apply { title = value }
    fun date(value: Date?) = apply { date = value }
    fun activityTypeId(value: String?) = apply { activityTypeId = value }
    fun properties(value: List<GenericPhysicalProperty>) = apply { properties = value }
    fun attributes(value: Map<String, String>) = apply { attributes = value }
    fun gpsPoints(value: List<TrackPoint>) = apply { gpsPoints = value }
    fun heartRateSamples(value: HeartRateSamples?) = apply { heartRateSamples = value }
}
