/*
 * Passes location fixes to a LocationCallback from a LocationLiveData, which is created on each
 * start and observed on the process lifecycle. Stopping releases that LiveData from the
 * LocationSource and removes its observers.
 */
package sensors

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.ProcessLifecycleOwner
import locationdata.LocationLiveData
import locationdata.LocationOptions
import locationdata.LocationSource

@SuppressLint("MissingPermission")
class LiveLocationTracker(context: Context, private var listener: LocationCallback?) {

    private val locationSource = LocationSource(context)

    private var liveData: LiveData<Location>? = null

    fun startUpdates(): Boolean {
        val request = LocationOptions {
            interval = 1000L
            fastestInterval = 1000L
        }
        val liveData = LocationLiveData.create(locationSource, request)

        // With ProcessLifecycleOwner, updates arrive while the app process is at least started;
        // null values are skipped.
        liveData.observe(ProcessLifecycleOwner.get()) { location ->
            location?.let {
                listener?.onLocationChanged(it)
            }
        }

        this.liveData = liveData
        return true
    }

    fun stopUpdates(): Boolean {
        liveData?.let {
            locationSource.release(it)
        }
        liveData?.removeObservers(ProcessLifecycleOwner.get())
        return true
    }
}
