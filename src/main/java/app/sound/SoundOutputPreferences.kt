/*
 * Persists the selected output's name in a private SharedPreferences file, one value for the whole
 * app.
 */
package app.sound

import android.content.Context
import android.content.SharedPreferences
import model.SoundOutput

object SoundOutputPreferences {
    private fun getPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences("sound_output_selection_data", Context.MODE_PRIVATE)
    }

    fun getSelectedSoundOutputId(context: Context): String? {
        // Returns null until something has been saved.
        return getPreferences(context).getString("pref_sound_output_selected", null)
    }

    fun saveSelectedSoundOutput(context: Context, soundOutput: SoundOutput) {
        val editor = getPreferences(context).edit()
        // Stores the name, not the type.
        editor.putString("pref_sound_output_selected", soundOutput.name)
        // Writes to disk asynchronously.
        editor.apply()
    }
}
