/*
 * Holds the filter choices applied to a list as nullable fields, serialized by Gson under the
 * given names. The macroCategory field stands apart from the rest: clear keeps it, and
 * countFilters ignores it.
 */
package filter

import app.events.model.Category
import app.events.model.Trainer
import com.google.gson.annotations.SerializedName

data class FilterApplied (
    @SerializedName("macroCategory")
    var macroCategory: Category? = null,
    @SerializedName("duration")
    var duration: Category? = null,
    @SerializedName("level")
    var level: Category? = null,
    @SerializedName("category")
    var category: Category? = null,
    @SerializedName("trainer")
    var trainer: Trainer? = null,
    @SerializedName("language")
    var language: String? = null,
    @SerializedName("music")
    var music: Category? = null,
    @SerializedName("accessory")
    var accessory: Category? = null
) {

    // Resets every filter except the macro category
    fun clear() {
        duration = null
        level = null
        category = null
        trainer = null
        language = null
        music = null
        accessory = null
    }

    /**
     * Counts only the seven fields besides macroCategory, so the result runs from 0 to 7; with
     * category and trainer set it returns 2.
     */
    fun countFilters(): Int {
        var count = 0
        if (category != null) ++count
        if (duration != null) ++count
        if (language != null) ++count
        if (trainer != null) ++count
        if (level != null) ++count
        if (music != null) ++count
        if (accessory != null) ++count

        return count
    }

    /**
     * Only music, accessory, level and duration give labels, in that order, as their ids. It
     * returns null instead of an empty list when none of these is set.
     */
    fun getLabels(): List<String>? {
        val result = ArrayList<String>()
        music?.let{ result.add(it.getId()) }
        accessory?.let{ result.add(it.getId()) }
        level?.let{ result.add(it.getId()) }
        duration?.let{ result.add(it.getId()) }
        return if (result.isNotEmpty()) result else null
    }

    fun hasMacroCategory() : Boolean = macroCategory != null
}
