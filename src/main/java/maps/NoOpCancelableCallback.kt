/*
 * Fills the map's animation-callback slot; onFinish and onCancel are both empty.
 */
package maps

import com.google.android.gms.maps.GoogleMap

class NoOpCancelableCallback(
    private val callback: CameraCallback?
) : GoogleMap.CancelableCallback {

    override fun onFinish() {
    }

    override fun onCancel() {
    }
}
