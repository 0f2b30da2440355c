/*
 * Runs as a bound Android service that listens to the shared OutdoorTrackerService, keeps an
 * ongoing notification in step with the tracked activity and, when enabled, speaks progress
 * through text-to-speech. onCreate must get the tracker before anything else is set up. It then
 * creates the notification channel, goes to the foreground on O and later, registers itself as
 * listener, registers the receiver for the notification buttons and loads the user's measurement
 * system in the background. Track-point callbacks store the latest point, announce a lap each time
 * the distance passes the next multiple of 1000, and refresh the notification text. Status
 * callbacks redraw the notification buttons, speak the change and, on ENDED, give a final summary
 * and stop the service. Notification buttons send broadcasts limited to this package, which the
 * receiver turns into pause, resume or stop calls on the tracker.
 */
package com.solnotor.lorlalia.outdoor.features

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Icon
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.os.RemoteException
import android.util.Log

import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.sdk.android.common.model.MeasurementSystemTypes
import com.solnotor.lorlalia.v2.data.user.local.UserStorage
import com.solnotor.sdk.gps.tracker.data.local.model.GpsActivityStatus

import app.gps.GpsSpeechSummary

import utils.TimeUtils
import utils.roundTo

import analytics.Analytics

import session.UserSession

import gps.GpsActivity
import gps.GpsTrackPoint

import units.DistanceUnits

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.math.roundToInt

import tracker.OutdoorTrackerService

import logging.logDebug

import vw.TextToSpeechHelper

class OutdoorService : Service(), OutdoorTrackerService.Listener {

    companion object {

        private const val GPS_CHANNEL_ID = "OutdoorService"
        /**
         * Shared by startForeground and notify, so every status or progress update replaces the
         * one foreground notification rather than adding another.
         */
        private const val GPS_NOTIFICATION_ID = 65
        private const val UTTERANCE_ID_GPS = "utterance_id_gps"
        /**
         * Broadcast actions sent by the notification buttons and matched by actionReceiver; both
         * sides must use the same strings.
         */
        private const val ACTION_PAUSE = "com.solnotor.sdk.gps.tracker.features.ACTION_PAUSE"
        private const val ACTION_RESUME = "com.solnotor.sdk.gps.tracker.features.ACTION_RESUME"
        private const val ACTION_STOP = "com.solnotor.sdk.gps.tracker.features.ACTION_STOP"

        /**
         * Explicit intent for this service, for callers that bind to it or start it.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, OutdoorService::class.java)
        }
    }

    private var tracker            : OutdoorTrackerService? = null
    private var tts                : TextToSpeechHelper?    = null
    /**
     * Most recent point from onTrackPointAdded; it is never cleared, so the final summary on ENDED
     * uses whatever point arrived last.
     */
    private var lastPoint          : GpsTrackPoint?         = null
    /**
     * Set by startTracking and reset only in onCreate; isRunning reports it.
     */
    private var running            : Boolean                = false
    /**
     * Read once in onCreate, so a setting change reaches only a newly created service.
     */
    private var speechEnabled      : Boolean                = false
    /**
     * Next lap to announce: a lap is spoken once the distance reaches lapNumber * 1000, and then
     * this is incremented; the stop summary puts it back to 1.
     */
    private var lapNumber          : Int                    = 1
    /**
     * Stays Metric until the profile load in onCreate finishes; it picks the distance units for
     * laps, speech and the notification summary.
     */
    private var measurementSystem  : MeasurementSystemTypes = MeasurementSystemTypes.Metric

    private val binder = LocalBinder()

    /**
     * Hands in-process clients the service itself, so they can call startTracking and isRunning
     * directly.
     */
    inner class LocalBinder : Binder() {

        fun getService(): OutdoorService = this@OutdoorService
    }

    /**
     * Marks the service running and repeats the channel and foreground setup from onCreate, using
     * the tracker's current status.
     */
    fun startTracking() {
        running = true
        startForegroundNotification()
    }

    fun isRunning(): Boolean = running

    /**
     * Builds and speaks a duration, distance and pace summary from lastPoint, but only when a lap
     * boundary is crossed or the activity has stopped. A stop also adds a calorie-based remark and
     * meters, and resets the lap counter. Any exception while building or speaking is logged and
     * swallowed, so it never reaches the tracker callback.
     */
    private fun speakLapSummary(isActivityStopped: Boolean) {
        if (!speechEnabled) return
        lastPoint ?: return

        // A zero distance yields no speech at all, including the stop summary.
        lastPoint?.let { location ->
            if (location.distance != 0) {
                try {
                    val secondsLocation = location.distance.toDouble()
                    // With the metric system the raw distance is compared directly; any other
                    // system converts to miles and scales by 1000, so the same lapNumber * 1000
                    // threshold is met at whole miles.
                    val distanceUnit = if (measurementSystem.toString() ==
                            MeasurementSystemTypes.Metric.toString()
                    )
                        secondsLocation
                    else
                        DistanceUnits.toMiles(secondsLocation) * 1000

                    logDebug("lapNumber $lapNumber, genericDistance $distanceUnit")
                    // Example, metric: with lapNumber 2 and distance 1999 nothing is said; at 2000
                    // the lap is spoken and lapNumber becomes 3, so the next announcement waits
                    // for 3000. A stop always passes.
                    if (distanceUnit >= lapNumber * 1000 || isActivityStopped) {
                        logDebug("speak")
                        val distanceUnitMiles = DistanceUnits.toMiles(secondsLocation)
                        val distanceUnitKm  = TimeUtils.kilometers(location.distance)
                        val distanceUnitM   = TimeUtils.meters(location.distance)
                        val totalSeconds    = location.duration
                        val hours           = TimeUtils.hours(totalSeconds)
                        val minutes         = TimeUtils.minutes(totalSeconds)
                        // The duration is divided by 1000 and reduced modulo 60; for example, a
                        // duration of 125000 gives 5.
                        val seconds         = (totalSeconds / 1000 % 60.0).roundToInt()

                        // PACE
                        var timeForMeter =
                            totalSeconds * 1000 / location.distance
                        // timeForMeter is the duration per 1000 distance units: a duration of
                        // 300000 over a distance of 1000 gives 300000. Only UsStandard converts it
                        // to a per-mile pace; every other system keeps it as is.
                        timeForMeter = if (measurementSystem.toString() == MeasurementSystemTypes.UsStandard.toString())
                            DistanceUnits.toPacePerMile(timeForMeter)
                        else
                            timeForMeter

                        // Incremented before the text is built, so the notification refresh in
                        // onTrackPointAdded already sees the next lap.
                        lapNumber += 1
                        val paceHours = TimeUtils.hours(timeForMeter)
                        val paceMinutes  = TimeUtils.minutes(timeForMeter)
                        val paceSeconds  = TimeUtils.seconds(timeForMeter)

                        // The text is assembled in a fixed spoken order of duration, distance and
                        // pace. Hours appear only when above zero, and the one-unit cases use
                        // separate singular strings that carry no number.
                        var speechDurationText = getString(R.string.physical_property_duration)
                        speechDurationText += if (hours > 0) {
                            if (hours == 1)
                                " ${getString(R.string.gps_speech_summary_hour)}"
                            else
                                " $hours ${getString(R.string.gps_speech_time_hours)}"
                        } else {
                            ""
                        }
                        speechDurationText +=
                            if (minutes == 1)
                                " ${getString(R.string.gps_speech_summary_minute)}"
                            else
                                " ${getString(R.string.gps_speech_summary_minutes, minutes.toString())}"

                        speechDurationText +=
                            if (seconds == 1)
                                " ${getString(R.string.gps_speech_summary_second)}"
                            else
                                " ${getString(R.string.gps_speech_summary_seconds, seconds)}"

                        speechDurationText += "."
                        speechDurationText += " ${getString(R.string.physical_property_hdistance)}"

                        // Metric speaks kilometers and, only in the stop summary, meters as well;
                        // other systems speak miles.
                        if (measurementSystem.toString() ==
                            MeasurementSystemTypes.Metric.toString()
                        ) {
                            speechDurationText +=
                                if (distanceUnitKm == 1)
                                    " ${getString(R.string.gps_speech_summary_km)}"
                                else
                                    " ${getString(R.string.gps_speech_summary_kms, distanceUnitKm.toString())}"

                            if (isActivityStopped) {
                                speechDurationText +=
                                    if (distanceUnitM == 1)
                                        " ${getString(R.string.gps_speech_summary_m)}"
                                    else
                                        " ${getString(R.string.gps_speech_summary_ms, distanceUnitM.toString())}"
                            }

                        } else {
                            // A distance that rounds to exactly 1.00 mile takes the singular
                            // phrase, which carries no number; everything else uses the
                            // plural phrase with the roundTo(2) value.
                            speechDurationText += if (distanceUnitMiles.roundTo(2) == 1.0) {
                                " ${getString(R.string.gps_speech_summary_mi)}"
                            } else {
                                " ${getString(R.string.gps_speech_summary_mis, distanceUnitMiles.roundTo(2).toString())}"
                            }
                        }

                        speechDurationText += "."
                        speechDurationText += " ${getString(R.string.common_pace)}"

                        if (paceHours > 0) {
                            speechDurationText += " ${getString(R.string.gps_speech_summary_hour)}"
                        }

                        if (lapNumber == 1) {
                            speechDurationText += if (minutes == 1) {
                                " ${getString(R.string.gps_speech_summary_minute)}"
                            } else {
                                " ${getString(R.string.gps_speech_summary_minutes, "$minutes")}"
                            }
                            speechDurationText += if (seconds == 1) {
                                " ${getString(R.string.gps_speech_summary_second)}"
                            } else {
                                " ${getString(R.string.gps_speech_summary_seconds, seconds)}"
                            }
                        } else {
                            // Pace minutes and seconds come from timeForMeter after any per-mile
                            // conversion.
                            speechDurationText += if (paceMinutes == 1) {
                                " ${getString(R.string.gps_speech_summary_minute)}"
                            } else {
                                " ${getString(R.string.gps_speech_summary_minutes,
                                        "$paceMinutes")
                                        }"
                            }
                            speechDurationText += if (paceSeconds == 1) {
                                " ${getString(R.string.gps_speech_summary_second)}"
                            } else {
                                " ${getString(R.string.gps_speech_summary_seconds,
                                        paceSeconds)
                                        }"
                            }
                        }

                        // resume stays empty for lap announcements, so the spoken text then starts
                        // with the separating space.
                        var resume = ""
                        if (isActivityStopped) {
                            // Calorie tiers: 1800 or more and 550 or more both give the excellent
                            // remark, 100 or more gives great, and above 0 gives good, while 0 or
                            // less adds nothing. For example, 620 calories gives excellent.
                            when  {
                                location.calories >= 1800 -> {
                                    resume = getString(R.string.gps_speech_summary_excellent)
                                }
                                location.calories >= 550 -> {
                                    resume = getString(R.string.gps_speech_summary_excellent)
                                }
                                location.calories >= 100 -> {
                                    resume = getString(R.string.gps_speech_summary_great)
                                }
                                location.calories > 0 -> {
                                    resume = getString(R.string.gps_speech_summary_good)

                                }
                            }
                            // This is reached only with a non-zero distance, so the else branch
                            // means a negative distance; the stop summary is then dropped and
                            // lapNumber is not reset.
                            if (location.distance > 0) {
                                if (location.calories > 0) {
                                    resume += " ${getString(
                                        R.string.gps_speech_summary_calories,
                                        location.calories.toString()
                                    )
                                    }."
                                }
                                // Counting starts again from the first boundary after a stop
                                // summary.
                                lapNumber = 1
                            } else {
                                return
                            }
                        }
                        // tts is null after onDestroy, and the call then does nothing.
                        tts?.speak("$resume $speechDurationText", UTTERANCE_ID_GPS)
                    }
                } catch (ex : Exception) {
                    Log.e("GPS", "speakOut", ex)
                }
            }
        }
    }


    /**
     * Every bind returns the same LocalBinder.
     */
    override fun onBind(intent: Intent): IBinder {
        Log.d("TAG", "onBind")
        return binder
    }

    /**
     * Setup order matters: without a tracker the service stops before registering anything, which
     * is why onDestroy tolerates a failing unregisterReceiver.
     */
    override fun onCreate() {
        super.onCreate()
        running = false
        tracker = OutdoorTrackerService.getInstance()
        tracker ?: let { stopSelf(); return }

        // Below O no channel is created and the service does not enter the foreground here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager =
                applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // The channel is created only once; IMPORTANCE_MIN with lights, vibration and badge
            // off keeps the ongoing notification quiet.
            if (notificationManager.getNotificationChannel(GPS_CHANNEL_ID) == null) {
                val notificationChannel = NotificationChannel(
                        GPS_CHANNEL_ID, "Outdoor Services", NotificationManager.IMPORTANCE_MIN
                    ).apply {
                        enableLights(false)
                        enableVibration(false)
                        setShowBadge(false)
                    }
                notificationManager.createNotificationChannel(notificationChannel)
            }
            // With no current activity, the notification shows the ENDED text and no buttons.
            val status = tracker?.currentActivity()?.config?.status ?: GpsActivityStatus.ENDED
            startForeground(GPS_NOTIFICATION_ID, buildNotification(status))
        }
        tracker?.setListener(this)

        val intentFilter = IntentFilter().apply {
            addAction(ACTION_PAUSE)
            addAction(ACTION_RESUME)
            addAction(ACTION_STOP)
        }
        // The receiver is not exported: from TIRAMISU by its flag, before it by a signature
        // permission that only this app (whose notification sends the actions) holds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(actionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(actionReceiver, intentFilter, "$packageName.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null)
        }
        this.tts = TextToSpeechHelper.create(this)

        speechEnabled = GpsSpeechSummary.isOutdoorEnabled(this)

        // The profile is read on the IO dispatcher and the unit is assigned on Main, so the field
        // is only written on the main thread. The handler passed in prints any failure of the
        // load. Until this completes, speech and notifications use Metric.
        CoroutineScope(Dispatchers.IO).launch(CoroutineErrorLogger(CoroutineExceptionHandler)) {
            UserStorage(this@OutdoorService).getUserProfile()?.let {
                it.measurementSystem?.let {
                    withContext(Dispatchers.Main) {
                        measurementSystem = it
                    }
                }

            }
        }
    }

    /**
     * Detaches from the tracker and drops tts, so anything still reaching the service afterwards
     * finds null references and does nothing.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopForeground(true)
        tracker?.setListener(null)
        tracker = null
        tts = null
        try {
            // This throws if onCreate returned before registering the receiver; that failure is
            // ignored.
            unregisterReceiver(actionReceiver)
        } catch (ex: Exception) {

        }
    }

    /**
     * Tracker state codes are ignored; only activity and track-point callbacks drive speech and
     * the notification.
     */
    override fun onStateChanged(state: Int) {

    }

    /**
     * Redraws the notification for the new status, then speaks it if enabled. On ENDED the stop
     * phrase is queued before the final summary, and stopSelf ends the service once no client is
     * bound.
     */
    override fun onActivityChanged(activity: GpsActivity) {
        val status: GpsActivityStatus = activity.config.status
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            postNotification(buildNotification(status))
        }
        when (status) {
            GpsActivityStatus.ENDED -> {
                Analytics.getInstance().logEvent("completeOutdoor")

                UserSession.getInstance()?.onActivityCompleted()
                if (speechEnabled) {
                    val text = getString(R.string.gps_speech_activity_stopped)
                    tts?.speak(text, UTTERANCE_ID_GPS)
                }
                speakLapSummary(true)
                stopSelf()
            }
            GpsActivityStatus.STARTED -> {
                if (speechEnabled) {
                    val text = getString(R.string.gps_speech_activity_started)
                    tts?.speak(text, UTTERANCE_ID_GPS)
                }

            }
            GpsActivityStatus.PAUSED -> {
                if (speechEnabled) {
                    val text = getString(R.string.gps_speech_activity_paused)
                    tts?.speak(text, UTTERANCE_ID_GPS)
                }
            }
        }
    }

    /**
     * lastPoint must be set before speakLapSummary, which reads the field rather than the
     * parameter. The notification is refreshed only for points with positive distance and
     * duration, using lapNumber after any lap announcement has advanced it.
     */
    override fun onTrackPointAdded(point: GpsTrackPoint) {
        lastPoint = point
        speakLapSummary(false)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (point.distance > 0 && point.duration > 0) {
                postNotification(
                    buildNotification(
                        GpsActivityStatus.STARTED,
                        GpsSpeechSummary.buildSpeech(applicationContext, point, measurementSystem, lapNumber)
                    )
                )
            }
        }
    }

    /**
     * Runs the same channel check and foreground start as onCreate; both must keep GPS_CHANNEL_ID
     * and GPS_NOTIFICATION_ID in step.
     */
    private fun startForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager =
                applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (notificationManager.getNotificationChannel(GPS_CHANNEL_ID) == null) {
                val notificationChannel = NotificationChannel(
                    GPS_CHANNEL_ID,
                    "Outdoor Services",
                    NotificationManager.IMPORTANCE_MIN
                ).apply {
                    enableLights(false)
                    enableVibration(false)
                    setShowBadge(false)
                }
                notificationManager.createNotificationChannel(notificationChannel)
            }
            val status = tracker?.currentActivity()?.config?.status ?: GpsActivityStatus.ENDED
            startForeground(GPS_NOTIFICATION_ID, buildNotification(status))
        }
    }

    /**
     * activitySummary, when not blank, replaces the status text only in the expanded BigTextStyle;
     * the collapsed text always shows the status.
     */
    private fun buildNotification(
        status        : GpsActivityStatus,
        activitySummary : String = ""
    ): Notification {

        // A when used as a value must cover every status, so a new GpsActivityStatus entry needs
        // its own text here.
        val notificationText : String =
            when (status) {
                GpsActivityStatus.STARTED  -> getString(R.string.gps_speech_activity_started)
                GpsActivityStatus.PAUSED   -> getString(R.string.gps_speech_activity_paused)
                GpsActivityStatus.ENDED    -> getString(R.string.gps_speech_activity_stopped)
            }

        val builder = Notification.Builder(this, GPS_CHANNEL_ID).apply {
            setSmallIcon(Icon.createWithResource(this@OutdoorService, R.drawable.status_bar_icon))
            // From S a PendingIntent must declare its mutability, hence FLAG_IMMUTABLE;
            // UPDATE_CURRENT then keeps the existing PendingIntent and updates it, while older
            // versions cancel and replace it.
            val flag  =
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
                    PendingIntent.FLAG_CANCEL_CURRENT
                else
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            setContentTitle(getString(R.string.tile_outdoor_title))
                .setContentText(notificationText)
                .setStyle(
                    Notification.BigTextStyle()
                        .bigText(if (activitySummary.isNotBlank()) activitySummary else notificationText)
                )
                .setAutoCancel(false)
                .setContentIntent(
                    PendingIntent.getActivity(
                        this@OutdoorService, 0, OutdoorActivity.createIntent(this@OutdoorService), flag
                    )
                )
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                setCategory(Notification.CATEGORY_NAVIGATION)
            }
            // STARTED offers pause and stop, PAUSED offers resume, and ENDED has no buttons. All
            // broadcasts use request code 0 yet remain separate PendingIntents, because their
            // actions differ.
            when (status) {
                GpsActivityStatus.STARTED  -> {
                    addAction(
                        Notification.Action.Builder(
                            Icon.createWithResource(
                                this@OutdoorService,
                                com.solnotor.lorlalia.fninefitnesstraining.outdoor.R.drawable.ic_gps_service_pause
                            ),
                            getString(R.string.common_pause),
                            PendingIntent.getBroadcast(
                                    this@OutdoorService, 0, actionIntent(ACTION_PAUSE), flag
                            )
                        ).build()
                    )
                    addAction(
                        Notification.Action.Builder(
                            Icon.createWithResource(
                                this@OutdoorService,
                                com.solnotor.lorlalia.fninefitnesstraining.outdoor.R.drawable.ic_gps_service_stop
                            ),
                            getString(R.string.common_stop),
                            PendingIntent.getBroadcast(
                                this@OutdoorService, 0, actionIntent(ACTION_STOP), flag
                            )
                        ).build()
                    )
                }
                GpsActivityStatus.PAUSED -> {
                    addAction(
                        Notification.Action.Builder(
                            Icon.createWithResource(
                                this@OutdoorService,
                                com.solnotor.lorlalia.fninefitnesstraining.outdoor.R.drawable.ic_gps_service_play
                            ),
                            getString(R.string.common_resume),
                            PendingIntent.getBroadcast(
                                this@OutdoorService, 0, actionIntent(ACTION_RESUME), flag
                            )
                        ).build()
                    )
                }
                else -> {}
            }
        }
        return builder.build()
    }

    /**
     * Limiting the broadcast to this package keeps it inside the app, matching the non-exported
     * receiver.
     */
    private fun actionIntent(action: String): Intent =
        Intent(action).setPackage(packageName)

    /**
     * Posts under the foreground ID so it replaces the current notification; a RemoteException is
     * dropped and the previous notification stays.
     */
    @Suppress("DEPRECATION")
    private fun postNotification(notification: Notification) {
        try {
            val notificationManager =
                applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.notify(GPS_NOTIFICATION_ID, notification)
        } catch (e: RemoteException) {
            // RemoteException if the service connection is dead.
            // Nothing to do - if the notification fails there is nothing we can do.
        }
    }

    /**
     * Maps each button action to the matching tracker call; once tracker is null, the calls do
     * nothing.
     */
    private val actionReceiver = object : BroadcastReceiver() {
        @SuppressLint("MissingPermission")
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                ACTION_PAUSE  -> tracker?.pause()
                ACTION_RESUME -> tracker?.resume()
                ACTION_STOP   -> tracker?.stop()
            }
        }
    }

}
