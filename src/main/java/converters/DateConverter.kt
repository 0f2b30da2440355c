/*
 * Converts dates to epoch milliseconds and back, and string lists and string maps to Gson JSON and
 * back; toDate, toTimestamp, stringsToJson and jsonToStrings only call the matching methods.
 */
package converters

import java.util.Date

/** Room converters between dates and epoch milliseconds, and string lists and JSON. */
open class DateConverter {
    fun timestampToDate(value: Long?): Date? = value?.let { Date(it) }

    fun dateToTimestamp(date: Date?): Long? = date?.time

    fun stringListToJson(value: List<String>?): String? = value?.let { com.google.gson.Gson().toJson(it) }

    /**
     * Null JSON gives an empty list, not null, while a null list gives null JSON.
     */
    fun jsonToStringList(value: String?): List<String> = value?.let {
        // The TypeToken keeps the List<String> element type, which a plain class literal would
        // lose at run time.
        com.google.gson.Gson().fromJson<List<String>>(it, object : com.google.gson.reflect.TypeToken<List<String>>() {}.type)
    } ?: emptyList()

    fun toDate(value: Long?): Date? = timestampToDate(value)

    fun toTimestamp(date: Date?): Long? = dateToTimestamp(date)

    fun stringsToJson(value: List<String>?): String? = stringListToJson(value)

    fun jsonToStrings(value: String?): List<String> = jsonToStringList(value)

    fun mapToJson(value: Map<String, String>?): String? = value?.let { com.google.gson.Gson().toJson(it) }

    fun jsonToMap(value: String?): Map<String, String> = value?.let {
        com.google.gson.Gson().fromJson<Map<String, String>>(it, object : com.google.gson.reflect.TypeToken<Map<String, String>>() {}.type)
    } ?: emptyMap()
}
