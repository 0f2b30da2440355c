package module

import android.content.Context

/** A feature module of the app: created once with the context of the screen that uses it. */
interface BaseModule {
    fun onCreate(context: Context)
}
