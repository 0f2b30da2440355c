/*
 * Room type converters that store a biometric's ideal range, its special values and lists of
 * string ids as JSON text, and parse them back, all through one Gson instance. The nullable
 * converters map null to null in both directions; the id-list pair takes and returns non-null
 * values only.
 */
package model

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** Room converters of ProgressDatabase: the biometric's ideal range, special values and id lists as JSON text. */
class MeasuresConverters {
    private val gson = Gson()

    @TypeConverter
    fun idealRangeToText(value: IdealRange?): String? = value?.let { gson.toJson(it) }

    @TypeConverter
    fun textToIdealRange(value: String?): IdealRange? = value?.let { gson.fromJson(it, IdealRange::class.java) }

    @TypeConverter
    fun specialValuesToText(value: List<SpecialValue>?): String? = value?.let { gson.toJson(it) }

    @TypeConverter
    fun textToSpecialValues(value: String?): List<SpecialValue>? =
        value?.let { gson.fromJson(it, object : TypeToken<List<SpecialValue>>() {}.type) }

    @TypeConverter
    fun stringsToText(value: List<String>): String = gson.toJson(value)

    @TypeConverter
    fun textToStrings(value: String): List<String> = gson.fromJson(value, object : TypeToken<List<String>>() {}.type)
}
