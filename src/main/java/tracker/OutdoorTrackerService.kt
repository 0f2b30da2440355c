/*
 * Holds one in-memory activity record and changes it through a fixed cycle: prepare sets the type
 * and weight, start creates and saves the record, pause and resume shift its clock, and stop
 * closes it. Every state change is pushed through publish to the LiveData and the listener. Time
 * comes from SystemClock.elapsedRealtime, while the saved points carry each Location's own time.
 * Running distance lives only in distanceMeters and restarts from zero with each new start; a
 * single instance is shared through the companion until release drops it.
 */
package tracker

import android.content.Context
import android.location.Location
import android.os.SystemClock
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.solnotor.sdk.gps.tracker.data.local.GpsActivityTrackerStorage
import com.solnotor.sdk.gps.tracker.data.local.model.GpsActivityStatus
import com.solnotor.sdk.gps.tracker.data.local.model.GpsActivityType
import gps.GpsActivity
import gps.GpsActivityConfig
import gps.GpsActivityHeartRatePoint
import gps.GpsTrackPoint
import com.solnotor.lorlalia.v2.data.user.local.UserStorage
import sensors.HeartRateMonitor
import sensors.LocationCallback
import sensors.LocationTracker
import java.util.Date

/**
 * Records one outdoor activity at a time: GPS fixes from [LocationTracker] become track points in the local
 * database with the distance, time (pauses left out), calories and moves reached at each; the linked band's readings
 * ([HeartRateMonitor]) become heart-rate points. The screens follow
 * [getState], [getPoints] and [getHeartRate]; the foreground OutdoorService follows [Listener]. Calls on the main
 * thread.
 */
class OutdoorTrackerService private constructor(private val context: Context) : LocationCallback, HeartRateMonitor.HeartRateListener {

    /**
     * Idle holds only until the first publish; after that each change sets Active, and the
     * activity's config status tells started, paused and ended apart.
     */
    sealed class TrackerState {
        object Idle : TrackerState()
        data class Active(val activity: GpsActivity) : TrackerState()
    }

    interface Listener {
        /**
         * Receives the ordinal of GpsActivityStatus, so the number depends on the order of that
         * enum's constants.
         */
        fun onStateChanged(state: Int)
        fun onActivityChanged(activity: GpsActivity)
        fun onTrackPointAdded(point: GpsTrackPoint)
    }

    private val storage = GpsActivityTrackerStorage(context)
    private val locationTracker = LocationTracker(context, this)
    private val heartRateMonitor = HeartRateMonitor(this)
    private val state = MutableLiveData<TrackerState>(TrackerState.Idle)
    private val points = MutableLiveData<GpsTrackPoint>()
    private val heartRate = MutableLiveData<Int>()
    private var listener: Listener? = null
    /**
     * The previous fix of the current leg; null at the start of each leg.
     */
    private var lastLocation: Location? = null
    private var distanceMeters = 0.0

    private var nextType = GpsActivityType.WALKING
    /**
     * Used only by the next start; changing it leaves a running activity's config as it is.
     */
    private var nextUserWeight = DEFAULT_WEIGHT

    var currentActivity: GpsActivity? = null
        private set

    var lastPoint: GpsTrackPoint? = null
        private set

    fun currentActivity(): GpsActivity? = currentActivity

    fun getState(): LiveData<TrackerState> = state

    fun getPoints(): LiveData<GpsTrackPoint> = points

    fun getHeartRate(): LiveData<Int> = heartRate

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /** The kind of activity and the user's weight (kg) for the next [start]. */
    fun prepare(type: GpsActivityType, userWeight: Double?) {
        nextType = type
        // Null, zero or negative weight falls back to 70 kg, e.g. prepare(RUNNING, -1.0) records
        // with 70.0.
        nextUserWeight = userWeight?.takeIf { it > 0 } ?: DEFAULT_WEIGHT
    }

    /**
     * Starts a new activity (or resumes a paused one). False when the location permission is missing, and
     * nothing is recorded then.
     */
    fun start(): Boolean {
        val current = currentActivity
        // A paused activity is resumed and a started one left alone, both answering true without
        // requesting location updates; null or ENDED status falls through and begins a new record.
        when (current?.config?.status) {
            GpsActivityStatus.PAUSED -> { resume(); return true }
            GpsActivityStatus.STARTED -> return true
            else -> {}
        }
        // Updates are requested before the record is made, so a refused permission leaves
        // currentActivity and storage unchanged.
        if (!locationTracker.startUpdates()) return false
        val config = GpsActivityConfig(nextUserWeight, nextType).apply {
            startTime = now()
            status = GpsActivityStatus.STARTED
        }
        val activity = GpsActivity(config = config)
        // Resetting the leg state keeps a previous activity's last fix and distance out of the new
        // one.
        lastPoint = null
        lastLocation = null
        distanceMeters = 0.0
        currentActivity = activity
        storage.saveActivity(activity)
        // The band the user linked sends its readings while the activity records.
        UserStorage(context).getUserProfile()?.deviceAddress?.takeIf { it.isNotBlank() }?.let { heartRateMonitor.connect(context, it) }
        publish(activity)
        return true
    }

    fun pause() {
        val activity = currentActivity ?: return
        // Repeated pause calls are ignored, keeping the first pauseTime.
        if (activity.config.status != GpsActivityStatus.STARTED) return
        activity.config.apply {
            pauseTime = now()
            paused = true
            status = GpsActivityStatus.PAUSED
        }
        // Freezes duration at the pause moment; elapsed uses pauseTime as the end while paused.
        activity.duration = elapsed(activity)
        // The way covered while paused does not count: the next fix starts a new leg.
        lastLocation = null
        storage.saveActivity(activity)
        publish(activity)
    }

    fun resume() {
        val activity = currentActivity ?: return
        if (activity.config.status != GpsActivityStatus.PAUSED) return
        activity.config.apply {
            // Adds this pause's length to the total, e.g. paused at 60 000 ms and resumed at 90
            // 000 ms adds 30 000.
            pauseDuration += now() - pauseTime
            paused = false
            status = GpsActivityStatus.STARTED
        }
        publish(activity)
    }

    fun stop() {
        val activity = currentActivity ?: return
        // A second stop does nothing, so the saved totals of an ended activity are not recomputed.
        if (activity.config.status == GpsActivityStatus.ENDED) return
        // An open pause is closed first, so its length is subtracted and elapsed measures to now.
        if (activity.config.paused) {
            activity.config.pauseDuration += now() - activity.config.pauseTime
            activity.config.paused = false
        }
        locationTracker.stopUpdates()
        heartRateMonitor.stop()
        activity.duration = elapsed(activity)
        val seconds = activity.duration / 1000.0
        // Metres per second over moving time, e.g. 1 500 m in 600 000 ms gives 2.5; a zero
        // duration gives 0 instead of dividing by zero.
        activity.avgSpeed = if (seconds > 0) (distanceMeters / seconds).toFloat() else 0f
        activity.updateDate = Date()
        // The record stays as currentActivity after stop, so the next start sees ENDED and begins
        // a fresh one.
        activity.config.status = GpsActivityStatus.ENDED
        storage.saveActivity(activity)
        publish(activity)
    }

    override fun onLocationChanged(location: Location) {
        val activity = currentActivity ?: return
        // Fixes while paused or ended are dropped, neither stored nor counted.
        if (activity.config.status != GpsActivityStatus.STARTED) return
        val previous = lastLocation
        lastLocation = location
        // The first fix of a leg has no predecessor and adds 0 m.
        val step = previous?.distanceTo(location)?.toDouble() ?: 0.0
        distanceMeters += step
        val duration = elapsed(activity)
        val legSeconds = previous?.let { (location.time - it.time) / 1000.0 } ?: 0.0
        // The fix's own speed wins; otherwise the leg's average, e.g. 30 m between fixes 10 s
        // apart gives 3 m/s; with no previous fix or equal times it is 0.
        val speed = when {
            location.hasSpeed() -> location.speed
            legSeconds > 0 -> (step / legSeconds).toFloat()
            else -> 0f
        }
        // Calories are recomputed from the whole distance each time, not added per leg, so
        // rounding does not pile up.
        val calories = caloriesFor(activity.config, distanceMeters)
        val point = GpsTrackPoint(
            activityId = activity.id,
            timestamp = location.time,
            duration = duration,
            latitude = location.latitude,
            longitude = location.longitude,
            altitude = location.altitude,
            distance = distanceMeters.toInt(),
            speed = speed,
            calories = calories,
            moves = calories * MOVES_PER_KCAL
        )
        // The activity mirrors the newest point, with distance and moves cut to whole numbers.
        activity.duration = duration
        activity.distance = point.distance
        activity.calories = calories.toInt()
        activity.moves = point.moves.toInt()
        activity.updateDate = Date()
        // The point is stored before the activity is saved and before observers hear of it.
        storage.addPoint(point)
        storage.saveActivity(activity)
        lastPoint = point
        points.value = point
        listener?.onTrackPointAdded(point)
    }

    override fun onHeartRate(value: Int) = addHeartRate(value)

    /** A heart-rate reading from the band; kept with the activity while it records. */
    fun addHeartRate(bpm: Int) {
        val activity = currentActivity ?: return
        // Readings of 0 or below, and those while paused, are not stored, but the LiveData still
        // receives them.
        if (activity.config.status == GpsActivityStatus.STARTED && bpm > 0) {
            storage.addHeartRatePoint(GpsActivityHeartRatePoint(activityId = activity.id, heartRate = bpm))
        }
        heartRate.value = bpm
    }

    private fun publish(activity: GpsActivity) {
        state.value = TrackerState.Active(activity)
        // Listeners hear of the status before the changed activity.
        listener?.onStateChanged(activity.config.status.ordinal)
        listener?.onActivityChanged(activity)
    }

    private fun elapsed(activity: GpsActivity): Long {
        val config = activity.config
        // Example: start at 0, paused 60 000 to 90 000, now 120 000 gives 120 000 − 0 − 30 000 =
        // 90 000 ms.
        val end = if (config.paused) config.pauseTime else now()
        return end - config.startTime - config.pauseDuration
    }

    /**
     * elapsedRealtime counts from boot, deep sleep included, so values only compare within one
     * boot.
     */
    private fun now() = SystemClock.elapsedRealtime()

    companion object {
        private const val DEFAULT_WEIGHT = 70.0
        private const val MOVES_PER_KCAL = 4.0

        @Volatile
        private var instance: OutdoorTrackerService? = null

        // Null until getInstance(context) builds one, and again after release; this overload never
        // creates one.
        fun getInstance(): OutdoorTrackerService? = instance

        /** The tracker of the app, made on first use. */
        fun getInstance(context: Context): OutdoorTrackerService =
            instance ?: synchronized(this) {
                // The application context is kept so the shared instance does not hold on to a
                // screen.
                instance ?: OutdoorTrackerService(context.applicationContext).also { instance = it }
            }

        /** Drops the tracker (after an activity is saved, and between tests). */
        fun release() {
            // Stops the dropped tracker's sensors and leaves its record as last saved; the next
            // getInstance(context) starts Idle.
            instance?.locationTracker?.stopUpdates()
            instance?.heartRateMonitor?.stop()
            instance = null
        }

        /** Whole kcal burnt over [meters]: about 1 kcal per kg per km running, half walking, a third cycling. */
        fun caloriesFor(config: GpsActivityConfig, meters: Double): Double {
            // Example: 70 kg walking 2 500 m gives 70 × 2.5 × 0.5 = 87.5, rounded to 88 kcal,
            // which onLocationChanged turns into 352 moves.
            val perKgKm = when (config.type) {
                GpsActivityType.RUNNING -> 1.0
                GpsActivityType.WALKING -> 0.5
                GpsActivityType.BICYCLE -> 0.3
            }
            return Math.round(config.userWeight * meters / 1000.0 * perKgKm).toDouble()
        }
    }
}
