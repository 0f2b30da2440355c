/*
 * Map drawables as a sealed set, so a when over Polyline and Marker covers every case. Each class
 * runs its block in init, after its field defaults: width 8 and blue for a line, and a marker at
 * 0,0 with no icon.
 */
package mapelements

import android.graphics.Color
import android.graphics.drawable.Drawable
import app.geo.LatLng2

/** Things drawn on a map, built with a block: `MapElement.Polyline { path.addAll(points); color = … }`. */
sealed class MapElement {

    class Polyline(block: Polyline.() -> Unit = {}) : MapElement() {
        val path: MutableList<LatLng2> = mutableListOf()
        var width: Float = 8f
        var color: Int = Color.BLUE

        init {
            block()
        }
    }

    class Marker(block: Marker.() -> Unit = {}) : MapElement() {
        var position: LatLng2 = LatLng2(0.0, 0.0)
        var icon: Drawable? = null

        init {
            block()
        }
    }
}
