/*
 * Holds one latitude and longitude pair, which can be set only through a constructor or an init
 * block.
 */
package app.geo

class LatLng2 {
    var latitude: Double = 0.0
        private set
    var longitude: Double = 0.0
        private set

    constructor(block: (LatLng2.() -> Unit)? = null) {
        block?.invoke(this)
    }

    constructor(lat: Double, lon: Double) : this() {
        latitude = lat
        longitude = lon
    }
}
