/*
 * Converts dates to epoch milliseconds and back, and the activity config to JSON text and back.
 * Null converts to null both ways.
 */
package com.solnotor.sdk.gps.tracker.data.database

import com.solnotor.sdk.gps.tracker.data.local.model.GpsActivityType
import gps.GpsActivityConfig
import org.json.JSONObject
import java.util.Date

/** Room type converters of GpsTrackerDatabase: dates as epoch ms, the activity config as JSON of its stored fields. */
class Converters {
    fun dateToTimestamp(date: Date?): Long? = date?.time

    fun fromTimestamp(value: Long?): Date? = value?.let { Date(it) }

    /**
     * With `hrDeviceAddress` null, `JSONObject.put` stores no key, and reading back gives "".
     */
    fun configToString(config: GpsActivityConfig?): String? = config?.let {
        JSONObject()
            .put("userWeight", it.userWeight)
            .put("type", it.type.name)
            .put("hrDeviceAddress", it.hrDeviceAddress)
            .toString()
    }

    /**
     * Missing keys fall back to 0.0, WALKING and "". A stored type name not among
     * `GpsActivityType`'s constants makes `valueOf` throw.
     */
    fun stringToConfig(value: String?): GpsActivityConfig? = value?.let {
        val json = JSONObject(it)
        GpsActivityConfig(
            userWeight = json.optDouble("userWeight", 0.0),
            type = GpsActivityType.valueOf(json.optString("type", GpsActivityType.WALKING.name)),
            hrDeviceAddress = json.optString("hrDeviceAddress", "")
        )
    }
}
