/*
 * Converts between LatLng2 and Android Location in both directions, copying only latitude and
 * longitude.
 */
package app.geo

import android.location.Location

fun newLatLng(latitude: Double, longitude: Double) = LatLng2(latitude, longitude)

fun LatLng2.toLocation(): Location {
    // The provider name given here is a fixed label for every Location built by this conversion.
    return Location("fromLatLng").apply {
        latitude = this@toLocation.latitude
        longitude = this@toLocation.longitude
    }
}

fun Location.fromLocation(): LatLng2 {
    return LatLng2(latitude, longitude)
}
