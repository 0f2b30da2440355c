/*
 * Reads raw GPS fixes from LocationManager, corrects their altitude with an offset taken from a
 * position-based model, and smooths them with a Kalman filter before passing them to the listener.
 * startUpdates and stopUpdates both need fine-location permission and return false without it. The
 * first fix only seeds the filter and is not forwarded.
 */
package sensors

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import androidx.core.content.ContextCompat
import geo.Converters
import geo.KalmanFilter
import logging.logDebug
import logging.logError
import numbers.Digits

@Suppress("MissingPermission")
class LocationTracker(private val context: Context, listener: LocationCallback?) {

    var listener: LocationCallback? = listener
        private set

    private val kalmanFilter = KalmanFilter()
    private val altitudeModel = Converters.getInstance(context)
    private var lastLocation: Location? = null

    private val locationManager =
        context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    fun startUpdates(): Boolean {
        return if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            try {
                // Requests GPS updates at least 1000 ms and 1 m apart. A failure here is only
                // logged, so true means permission was granted, not that updates started.
                locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    1000,
                    1f,
                    locationListener
                )
            } catch (e: Exception) {
                logError(this, "Unable to start, ${e.message}")
            }
            true
        } else false
    }

    fun stopUpdates(): Boolean {
        return if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            // Removal is skipped if permission was revoked after starting.
            locationManager.removeUpdates(locationListener)
            true
        } else false
    }

    private val locationListener = object : LocationListener {

        override fun onLocationChanged(location: Location) {
            if (location.hasAltitude()) {
                val modelAltitude = altitudeModel.altitudeIndex(location.latitude, location.longitude)
                // For example, a model value of 2500 is passed as 25f, and the resulting offset is
                // subtracted from the reported altitude; the Location is changed in place.
                val altitude = location.altitude - Digits.altitudeOffset(modelAltitude / 100f)
                location.altitude = altitude
            }
            if (kalmanFilter.isFirstPoint) {
                logDebug(this, "FirstPoint of KalmanFilter, return")
                kalmanFilter.filter(location)
            } else {
                lastLocation = kalmanFilter.filter(location)
                listener?.onLocationChanged(lastLocation!!)
            }
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
            //Not Implemented
        }

        override fun onProviderEnabled(provider: String) {
            //Not Implemented
        }

        override fun onProviderDisabled(provider: String) {
            //Not Implemented
        }
    }
}
