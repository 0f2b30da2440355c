/*
 * Wraps a LocationSource as LiveData. The source starts when an observer becomes active and stops
 * when none is.
 */
package locationdata

import android.location.Location
import androidx.lifecycle.LiveData

/** Locations of a [LocationSource] while observed. */
class LocationLiveData private constructor(
    private val source: LocationSource,
    private val options: LocationOptions
) : LiveData<Location>() {

    override fun onActive() {
        // Each fix is set directly as the value, which LiveData allows only on the main thread;
        // the source registers its listener on the main looper.
        source.start(this, options) { value = it }
    }

    override fun onInactive() {
        source.stop(this)
    }

    companion object {
        fun create(source: LocationSource, options: LocationOptions): LiveData<Location> = LocationLiveData(source, options)
    }
}
