/*
 * Runs the callback only for camera moves that a user gesture starts, and ignores every other
 * reason.
 */
package maps

import com.google.android.gms.maps.GoogleMap

class GestureMoveListener(private val callback: () -> Unit) : GoogleMap.OnCameraMoveStartedListener {

    override fun onCameraMoveStarted(reason: Int) {
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {

            callback.invoke()
        }
    }
}
