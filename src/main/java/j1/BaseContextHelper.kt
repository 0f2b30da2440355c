package j1

import android.content.Context

/** Keeps the application's base context for code that runs before Application.onCreate. */
object BaseContextHelper {
    @JvmStatic
    var baseContext: Context? = null
        private set

    @JvmStatic
    fun attach(context: Context) {
        baseContext = context
    }
}
