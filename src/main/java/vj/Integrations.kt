package vj

import android.app.Activity
import android.content.Context
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.solnotor.lorlalia.fninefitnesstraining.R

/** Logs an error under the caller's class name. */
fun Any.logError(message: String) = logging.logError(this, message)

/** True when this build needs Samsung Health for its lifestyle tracking. */
fun requiresSHealth(context: Context): Boolean = context.resources.getBoolean(R.bool.samsung_health_required)

/** A plain dialog with [message] and one button. */
fun Activity.showAlertDialog(@StringRes message: Int, @StringRes positiveButtonText: Int) {
    AlertDialog.Builder(this).setMessage(message).setPositiveButton(positiveButtonText, null).show()
}
