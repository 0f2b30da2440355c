/*
 * Vibrates once for the given duration. On API 26 and later, the amplitude is strength capped at 1
 * and scaled to 255, so 0.5 gives 127. Older devices get a plain timed vibration.
 */
package ui.extensions

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import kotlin.math.min

fun Context.vibrate(strength: Float, duration: Long = 10) = try {
    val v = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        @Suppress("DEPRECATION")
        v.vibrate(
                VibrationEffect.createOneShot(duration, (min(strength, 1f) * 255).toInt())
        )
    } else {
        // Deprecated in API 26
        v.vibrate(duration)
    }
} catch (e: NullPointerException) {
    e.printStackTrace()
}
