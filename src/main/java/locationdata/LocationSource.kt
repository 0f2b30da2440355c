/*
 * Keeps one GPS listener per LiveData in a map. start registers a listener on the main looper and
 * records it; stop removes and unregisters it. LocationLiveData calls start and stop as observers
 * come and go, and release does the same as stop.
 */
package locationdata

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import androidx.lifecycle.LiveData

/** The device's GPS as LiveData sources: each source listens while it has observers and until released. */
class LocationSource(context: Context) {

    private val locationManager = context.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val listeners = mutableMapOf<LiveData<Location>, LocationListener>()

    @SuppressLint("MissingPermission")
    internal fun start(liveData: LiveData<Location>, options: LocationOptions, onLocation: (Location) -> Unit) {
        // A LiveData that is already listening gets no second listener, so a repeated start does
        // not double the updates.
        if (listeners.containsKey(liveData)) return
        val listener = object : LocationListener {
            override fun onLocationChanged(location: Location) = onLocation(location)
            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
            override fun onProviderEnabled(provider: String) {}
            override fun onProviderDisabled(provider: String) {}
        }
        try {
            locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER, options.interval, options.minDistance, listener, Looper.getMainLooper()
            )
            // The listener is recorded only after the request succeeds. A refused request leaves
            // no entry, so the next start tries again.
            listeners[liveData] = listener
        } catch (e: SecurityException) {
            // Without the location permission the source stays silent.
        }
    }

    internal fun stop(liveData: LiveData<Location>) {
        // For a LiveData that is unknown or already stopped, this does nothing.
        listeners.remove(liveData)?.let { locationManager.removeUpdates(it) }
    }

    /** Stops the source of [liveData] for good. */
    fun release(liveData: LiveData<Location>) = stop(liveData)
}
