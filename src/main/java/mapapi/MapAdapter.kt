package mapapi

import android.location.Location
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData

/** What a map lets the app set: the my-location layer and its source, gestures, style and padding. */
interface MapAdapter {
    fun setLocationSource(viewLifecycleOwner: LifecycleOwner, locationSource: LiveData<Location>)
    fun setMyLocationButtonEnabled(enabled: Boolean)
    fun setMyLocationEnabled(enabled: Boolean)
    fun setAllGesturesEnabled(enabled: Boolean)
    fun setOnMyLocationClickListener(callback: ((Location) -> Unit)?)
    fun setMapStyle(style: String?)
    fun setPadding(left: Int, top: Int, right: Int, bottom: Int)
}
