package geo

import android.content.Context

/**
 * The altitude model: the geoid height (cm) at a place, which GPS altitudes are corrected by. No geoid grid is
 * shipped with the app, so the model gives 0 everywhere and altitudes stay as the GPS reports them.
 */
class Converters private constructor() {

    fun altitudeIndex(latitude: Double, longitude: Double): Float = 0f

    companion object {
        private val instance = Converters()

        fun getInstance(context: Context): Converters = instance
    }
}
