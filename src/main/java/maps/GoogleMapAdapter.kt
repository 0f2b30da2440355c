/*
 * Applies MapAdapter settings directly to one GoogleMap: construction turns off the map toolbar
 * and compass, and each method sets a single UI or behavior option. Location updates come from a
 * LiveData wrapped in LocationSourceAdapter, and styles are picked by name from raw JSON
 * resources.
 */
package maps

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.MapStyleOptions
import com.solnotor.lorlalia.fninefitnesstraining.R
import mapapi.MapAdapter

@SuppressLint("MissingPermission")
class GoogleMapAdapter(
    private val context: Context,
    private val googleMap: GoogleMap,
) : MapAdapter {

    init {
        googleMap.uiSettings.apply {
            isMapToolbarEnabled = false
            isCompassEnabled = false
        }
    }

    override fun setLocationSource(viewLifecycleOwner: LifecycleOwner, locationSource: LiveData<Location>) {
        // Each call wraps the LiveData in a new adapter tied to the given lifecycle owner.
        googleMap.setLocationSource(LocationSourceAdapter(locationSource, viewLifecycleOwner))
    }

    override fun setMyLocationButtonEnabled(enabled: Boolean) {
        googleMap.uiSettings.isMyLocationButtonEnabled = enabled
    }

    override fun setMyLocationEnabled(enabled: Boolean) {
        // Enabling the my-location layer needs a granted location permission at runtime; the lint
        // check is suppressed, so the caller must verify it.
        googleMap.isMyLocationEnabled = enabled
    }

    override fun setAllGesturesEnabled(enabled: Boolean) {
        googleMap.uiSettings.setAllGesturesEnabled(enabled)
    }

    override fun setOnMyLocationClickListener(callback: ((Location) -> Unit)?) {
        // A listener is installed even for a null callback, and taps on the location dot then do
        // nothing.
        googleMap.setOnMyLocationClickListener { callback?.invoke(it) }
    }

    override fun setMapStyle(style: String?) {
        // Only these two names select a style; null or any other string resets the map to its
        // default look.
        when (style) {
            "map_style_light" -> googleMap.setMapStyle(
                MapStyleOptions.loadRawResourceStyle(context, R.raw.map_style_light_json)
            )
            "map_style_dark" -> googleMap.setMapStyle(
                MapStyleOptions.loadRawResourceStyle(context, R.raw.map_style_dark_json)
            )
            else ->googleMap.setMapStyle(null)
        }
    }

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        googleMap.setPadding(
            left,
            top,
            right,
            bottom,
        )
    }
}
