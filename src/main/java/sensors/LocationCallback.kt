/*
 * Receives location fixes from LiveLocationTracker and LocationTracker.
 */
package sensors

import android.location.Location

interface LocationCallback {

    fun onLocationChanged(location: Location)
}
