/*
 * A Gson deserializer that turns a JSON date into a Date. Numbers are taken as epoch milliseconds,
 * and text is tried against ISO-8601 patterns in UTC.
 */
package com.solnotor.lorlalia.sdk.android.common.internalInterface

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Reads the service's dates: epoch milliseconds or ISO-8601 text. */
class DateDeserializer : JsonDeserializer<Date> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Date? {
        val primitive = json.asJsonPrimitive
        if (primitive.isNumber) return Date(primitive.asLong)
        val text = primitive.asString
        // Patterns run from most to least precise and the first that parses wins. A parse
        // exception from any pattern becomes null, text that no pattern parses yields null, and
        // text without an offset is read as UTC.
        return listOf("yyyy-MM-dd'T'HH:mm:ss.SSSX", "yyyy-MM-dd'T'HH:mm:ssX", "yyyy-MM-dd'T'HH:mm:ss").firstNotNullOfOrNull { pattern ->
            runCatching { SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(text) }.getOrNull()
        }
    }
}
