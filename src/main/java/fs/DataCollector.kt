package fs

import android.content.Context
import android.util.Log

/** Plain stand-in for usage data collection, a remote service that is not rebuilt here: it only logs its start. */
object DataCollector {
    @JvmStatic
    fun initialize(context: Context) {
        Log.d("DataCollector", "initialized")
    }
}
