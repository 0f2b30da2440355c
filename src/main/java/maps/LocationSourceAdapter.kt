/*
 * Feeds a LiveData of locations to the map's location layer, observing it only between activate
 * and deactivate and only while the lifecycle owner is active.
 */
package maps

import android.location.Location
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.google.android.gms.maps.LocationSource

class LocationSourceAdapter(
    private val locationSource: LiveData<Location>,
    private val viewLifecycleOwner: LifecycleOwner,
) : LocationSource {

    private var liveData: MediatorLiveData<Location>? = null

    override fun activate(listener: LocationSource.OnLocationChangedListener) {
        // Clears the mediator from any earlier activate, so a second activate does not leave two
        // streams feeding the map.
        liveData?.removeObservers(viewLifecycleOwner)
        val liveData = MediatorLiveData<Location>()
        this.liveData = liveData
        liveData.addSource(locationSource) {
            if (it != null) liveData.value = it
        }
        liveData.observe(viewLifecycleOwner, { it?.let(listener::onLocationChanged) })
    }

    override fun deactivate() {
        liveData?.removeObservers(viewLifecycleOwner)
        liveData = null
    }
}
