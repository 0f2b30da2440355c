/*
 * Drives a GoogleMap camera through the MapCamera interface. One move-started hook set at
 * construction fans each event out to a list of tagged listeners, which the two add methods fill.
 * Position and bounds requests build a CameraUpdate and pass through applyCameraUpdate, which
 * animates when a duration is given and jumps otherwise. observeLocation chains LiveData filters
 * and pans the camera to each location that passes.
 */
package maps

import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Transformations
import app.geo.LatLng2 as LatLng
import app.geo.fromLocation
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLngBounds
import mapapi.MapCamera
import mapconversion.Converters

class CameraController(
    private val map: GoogleMap
) : MapCamera {

    //region private members

    private val moveStartedCallbacks =
        mutableListOf<Pair<String?, GoogleMap.OnCameraMoveStartedListener>>()

    /**
     * The map holds only one move-started listener, so this hook passes each event to every
     * registered callback in the order they were added.
     */
    init {
        map.setOnCameraMoveStartedListener { reason ->
            notifyMoveStarted(reason)
        }
    }

    //endregion

    //region private methods


    private fun notifyMoveStarted(reason: Int) {
        moveStartedCallbacks.forEach { callback ->
            callback.second.onCameraMoveStarted(reason)
        }
    }

    private fun applyCameraUpdate(
        update: CameraUpdate?,
        durationMs: Int?,
        callback: CameraCallback?
    ) {
        if (update != null) {
            if (durationMs != null) {
                // The callback runs at once, before animateCamera starts, and the wrapper given to
                // the map ignores finish and cancel; a null update or a null duration never calls
                // it.
                val cancelableCallback = NoOpCancelableCallback(callback)
                callback?.onComplete()
                map.animateCamera(
                    update,
                    durationMs,
                    cancelableCallback
                )
            } else {
                map.moveCamera(update)
            }
        }
    }

    //endregion

    //region MapCamera

    override fun addUserMoveCallback(
        cb: () -> Unit,
        includeProgrammatic: Boolean,
        tag: String?
    ) {
        // The tag is stored next to the listener, and includeProgrammatic decides which move
        // reasons MoveStartedListener lets through.
        moveStartedCallbacks.add(
            Pair(
                tag,
                MoveStartedListener(includeProgrammatic, cb)
            )
        )
    }

    override fun addMoveStartedCallback(cb: () -> Unit, tag: String?) {
        moveStartedCallbacks.add(Pair(tag, GestureMoveListener(cb)))
    }

    override fun getCameraPosition(): LatLng {
        return Converters.fromGoogle(map.cameraPosition.target)
    }

    override fun getZoom(): Float {
        return map.cameraPosition.zoom
    }

    override fun getTilt(): Float {
        return map.cameraPosition.tilt
    }

    override fun animateToPosition(
        to: LatLng,
        zoom: Float,
        tilt: Float,
        durationMs: Int?,
        callback: CameraCallback?
    ) {
        val update = CameraUpdateFactory.newCameraPosition(
            CameraPosition.Builder()
                .target(Converters.toGoogle(to))
                .zoom(zoom)
                .tilt(tilt)
                .build()
        )

        applyCameraUpdate(update, durationMs, callback)
    }

    override fun animateToBounds(
        points: List<LatLng>,
        padding: Int,
        durationMs: Int?,
        callback: CameraCallback?
    ) {
        val boundsBuilder = LatLngBounds.Builder()
        points.forEach { boundsBuilder.include(Converters.toGoogle(it)) }
        // build() throws IllegalStateException when points is empty, because no point was
        // included.
        val bounds = boundsBuilder.build()

        // padding is in pixels, kept clear on each side of the bounds.
        val update = CameraUpdateFactory.newLatLngBounds(bounds, padding)
        applyCameraUpdate(update, durationMs, callback)
    }

    /**
     * Null values are dropped first; when acceptedBy is given, a second mediator also drops values
     * it rejects, otherwise the first is used as is. For example, with acceptedBy { it.accuracy <
     * 20f } a fix with accuracy 35 never moves the camera.
     */
    override fun observeLocation(locationSource: LiveData<Location>, acceptedBy: ((Location) -> Boolean)?) =
        MediatorLiveData<Location>().apply {
            addSource(locationSource) { location ->
                location?.let { value = it }
            }
        }.let { sourceLocation ->
            acceptedBy?.let { acceptedBy ->
                MediatorLiveData<Location>().apply {
                    addSource(sourceLocation) { location ->
                        location
                            .takeIf(acceptedBy)
                            ?.let { value = it }
                    }
                }
            } ?: sourceLocation
        }.let { acceptedLocations ->
            Transformations.map(acceptedLocations) {
                // This runs only while the returned LiveData is observed, because
                // Transformations.map subscribes to its source lazily; any running animation stops
                // and the camera pans to the fix at its current zoom.
                map.apply { stopAnimation() }.animateCamera(CameraUpdateFactory.newLatLng(Converters.toGoogle(it.fromLocation())))

                return@map it
            }
        }

    //endregion
}
