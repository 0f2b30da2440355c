package utils

import android.content.SharedPreferences
import android.os.Looper
import androidx.core.content.edit
import androidx.lifecycle.LiveData

/** A preference as a live value: it holds the stored value and follows every later change of [key]. */
class PreferenceFlow<T>(
    private val preferences: SharedPreferences,
    private val key: String,
    private val read: (SharedPreferences) -> T
) : LiveData<T>(read(preferences)) {

    // SharedPreferences keeps its listeners weakly: this field keeps this one alive as long as the value.
    private val listener = SharedPreferences.OnSharedPreferenceChangeListener { prefs, changed ->
        if (changed == key || changed == null) {
            val newValue = read(prefs)
            if (Looper.myLooper() == Looper.getMainLooper()) value = newValue else postValue(newValue)
        }
    }

    init {
        preferences.registerOnSharedPreferenceChangeListener(listener)
    }
}

/** The string set stored under [key] (or [default]), followed as it changes. */
fun SharedPreferences.observeStringSet(key: String, default: Set<String>): PreferenceFlow<Set<String>> =
    PreferenceFlow(this, key) { it.getStringSet(key, default)?.toSet() ?: default }

/** Adds [value] to the string set under [key]; true when the set changed. */
fun SharedPreferences.addStringToSet(key: String, value: String): Boolean {
    val set = getStringSet(key, emptySet())?.toMutableSet() ?: mutableSetOf()
    return set.add(value).also { changed -> if (changed) edit { putStringSet(key, set) } }
}

/** Removes [value] from the string set under [key]; true when the set changed. */
fun SharedPreferences.removeStringFromSet(key: String, value: String): Boolean {
    val set = getStringSet(key, emptySet())?.toMutableSet() ?: mutableSetOf()
    return set.remove(value).also { changed -> if (changed) edit { putStringSet(key, set) } }
}
