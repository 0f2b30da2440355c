/*
 * Shows a text field in an AlertDialog and reports the outcome to a Listener, always with request
 * code 0 and the caller's tag.
 */
package session

import android.app.Activity
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.solnotor.lorlalia.fninefitnesstraining.R

/** Asks for the name of a new workout session; the answer goes to [listener] with the facility it is for. */
class SessionDialog(private val activity: Activity, private val tag: String?, private val listener: Listener) {
    interface Listener {
        fun onCancel(requestCode: Int, tag: String?)
        fun onResult(requestCode: Int, tag: String?, data: Bundle?, extras: Bundle?)
    }

    /**
     * Read only when OK is tapped, so it can be set after show; null is passed on as is.
     */
    var facilityId: String? = null

    fun show(): AlertDialog {
        // The field starts with the workout_free text, so OK without edits sends that name.
        val name = EditText(activity).apply { setText(R.string.workout_free) }
        return AlertDialog.Builder(activity)
            .setTitle(R.string.workout_new_session)
            .setView(name)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                listener.onResult(0, tag, Bundle().apply { putString("name", name.text.toString()); putString("facilityId", facilityId) }, null)
            }
            .setOnCancelListener { listener.onCancel(0, tag) }
            .show()
    }
}
