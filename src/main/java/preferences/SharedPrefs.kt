/*
 * Gives the app's one private preferences file, named after the package, by either of two equal
 * names.
 */
package preferences

import android.content.Context
import android.content.SharedPreferences

/** The app's default preferences file. */
object SharedPrefs {
    @JvmStatic
    fun get(context: Context): SharedPreferences =
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)

    @JvmStatic
    fun getPreferences(context: Context): SharedPreferences = get(context)
}
