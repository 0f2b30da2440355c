/*
 * Reads and writes one string preference in SharedPrefs that holds "none" or one of two fixed
 * service names. A missing entry reads as "none", the same as after a reset.
 */
package app.settings

import android.content.Context
import preferences.SharedPrefs

class ListPreferenceStore(private val context: Context) {

    private val prefs = SharedPrefs.get(context)

    fun getListPreference(): String? {
        return prefs.getString("list_preference", "none")
    }

    fun setGoogleFitPreference() {
        prefs.edit().putString("list_preference", "Google Fit").apply()
    }

    fun resetListPreference() {
        prefs.edit().putString("list_preference", "none").apply()
    }

    fun setSamsungHealthPreference() {
        prefs.edit().putString("list_preference", "S Healtht").apply()
    }
}
