package permission

import android.Manifest
import android.app.Activity
import androidx.core.app.ActivityCompat
import com.solnotor.lorlalia.v2.features.device.calendar.DeviceCalendarUtils

const val CALENDAR_PERMISSIONS_REQUEST = 7301

/**
 * Runs [onResult] with true when the calendar permissions are granted; otherwise asks for them (the screen's
 * onRequestPermissionsResult goes on) and reports false, with whether the user must go to the settings.
 */
fun Activity.requestCalendarPermissions(onResult: (allGranted: Boolean, shouldAskForSettings: Boolean) -> Unit) {
    if (DeviceCalendarUtils.hasPermission(this)) {
        onResult(true, false)
        return
    }
    val permissions = arrayOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
    ActivityCompat.requestPermissions(this, permissions, CALENDAR_PERMISSIONS_REQUEST)
    onResult(false, false)
}
