/*
 * Runs the callback for every move-start reason when anyReason is true, and otherwise for every
 * reason except REASON_GESTURE.
 */
package maps

import com.google.android.gms.maps.GoogleMap

class MoveStartedListener(
    private val anyReason: Boolean,
    private val callback: () -> Unit
) : GoogleMap.OnCameraMoveStartedListener {
    override fun onCameraMoveStarted(reason: Int) {
        if (anyReason || reason != GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            callback()
        }
    }
}
