/*
 * Lets screens read a map camera's position, zoom and tilt, animate it to a point or to fit a list
 * of points, and register move callbacks under a tag. In the animate calls, durationMs and
 * callback may be null.
 */
package mapapi

import android.location.Location
import androidx.lifecycle.LiveData
import app.geo.LatLng2
import maps.CameraCallback

/** A map's camera: where it looks, moving it, and hearing when it moves. */
interface MapCamera {
    fun addUserMoveCallback(cb: () -> Unit, includeProgrammatic: Boolean, tag: String?)
    fun addMoveStartedCallback(cb: () -> Unit, tag: String?)
    fun getCameraPosition(): LatLng2
    fun getZoom(): Float
    fun getTilt(): Float
    fun animateToPosition(to: LatLng2, zoom: Float, tilt: Float, durationMs: Int?, callback: CameraCallback?)
    fun animateToBounds(points: List<LatLng2>, padding: Int, durationMs: Int?, callback: CameraCallback?)
    fun observeLocation(locationSource: LiveData<Location>, acceptedBy: ((Location) -> Boolean)?): LiveData<Location>
}
