package preferences

import android.content.Context

/** App-wide settings: the version of the stored data and whether the user accepted the privacy policy. */
class AppPreferences private constructor(context: Context) {
    private val prefs = SharedPrefs.get(context)

    var version: Int
        get() = prefs.getInt("data_version", 0)
        set(value) = prefs.edit().putInt("data_version", value).apply()

    var isPolicyAccepted: Boolean
        get() = prefs.getBoolean("policy_accepted", false)
        set(value) = prefs.edit().putBoolean("policy_accepted", value).apply()

    /** Settings the service keeps for the user, as the last sync brought them. */
    var settings: Map<String, String>
        get() = prefs.getStringSet("settings", emptySet())!!.associate { it.substringBefore('=') to it.substringAfter('=') }
        set(value) = prefs.edit().putStringSet("settings", value.map { "${it.key}=${it.value}" }.toSet()).apply()

    fun clearSession() {
        prefs.edit().remove("policy_accepted").remove("settings").apply()
    }

    companion object {
        @JvmStatic
        fun getInstance(context: Context) = AppPreferences(context.applicationContext)
    }
}
