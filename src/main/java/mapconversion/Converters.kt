package mapconversion

import app.geo.LatLng2
import com.google.android.gms.maps.model.LatLng

/** The app's LatLng2 to and from Google Maps' LatLng. */
object Converters {
    fun toGoogle(latLng: LatLng2): LatLng = LatLng(latLng.latitude, latLng.longitude)

    fun fromGoogle(latLng: LatLng): LatLng2 = LatLng2(latLng.latitude, latLng.longitude)
}
