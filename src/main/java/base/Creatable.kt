package base

import android.content.Context

/** A plug-in part of the app (a feature's default implementation) that is set up once when the app starts. */
interface Creatable {
    fun onCreate(context: Context)
}
