package utils

import android.util.Log

/** Writes a debug line under the app's tag. */
fun log(message: String) {
    Log.d("Lorlalia", message)
}
