/*
 * Helpers for the outdoor tests, run on Robolectric's main looper. GpsFeed grants location
 * permissions and, on each next call, advances the looper clock by one step. It then hands
 * LocationManager's shadow a GPS fix a fixed distance further north and runs what the fix
 * triggers. await registers an observer on a LiveData and idles the main looper until a value
 * passes its check or ten seconds pass.
 */
package com.solnotor.lorlalia.outdoor

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import androidx.lifecycle.LiveData
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A walk fed to Robolectric's LocationManager: GPS fixes [stepMeters] north of each other, [stepSeconds] apart. */
class GpsFeed(private val context: Context, private val stepMeters: Double = 100.0, private val stepSeconds: Long = 60) {
    /**
     * Latitude is the only coordinate that changes; time starts at a fixed millisecond count and
     * grows by one step per fix.
     */
    private var latitude = 45.4642
    private val longitude = 9.19
    private var time = 1_700_000_000_000L

    fun grantLocation() {
        shadowOf(context.applicationContext as Application)
            .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    /** Time goes by [stepSeconds] and the next fix arrives. */
    fun next(moving: Boolean = true) {
        // The clock moves first, so timers due within the step fire before the fix arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(stepSeconds))
        // About 111,195 m to a degree of latitude: 100 m is about 0.000899 degrees.
        if (moving) latitude += stepMeters / 111_195.0
        time += stepSeconds * 1000
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = this@GpsFeed.latitude
            longitude = this@GpsFeed.longitude
            // Altitude cycles from 120 to 124 by the minute of the fix time.
            altitude = 120.0 + (time / 60_000 % 5)
            accuracy = 1f
            time = this@GpsFeed.time
            // Taken from SystemClock, which the idleFor above has just moved on.
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        }
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).simulateLocation(fix)
        // Delivers the fix to its listeners before next returns.
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** The value the LiveData gets once it has one matching [accept] (observed forever while waiting). */
fun <T> LiveData<T>.await(accept: (T) -> Boolean = { true }): T {
    var value: T? = null
    // Null emissions are passed over, and a value is kept only when accept agrees.
    val observer = androidx.lifecycle.Observer<T> { if (it != null && accept(it)) value = it }
    observeForever(observer)
    // Ten seconds of wall-clock time, polling every 20 ms with the looper idled each round.
    val end = System.currentTimeMillis() + 10_000
    while (value == null && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    removeObserver(observer)
    // A timeout fails the test with an AssertionError.
    return value ?: throw AssertionError("No value")
}
