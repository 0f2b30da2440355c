/*
 * Drives outdoor tracking end to end under Robolectric. It covers the setup screen and location
 * permission, the countdown that starts a tracker activity, and location fixes turning into stored
 * points. It also covers the notification's actions, spoken laps, upload, and the result and
 * totals screens. Fixes come from GpsFeed and heart rate readings from a shadowed Bluetooth band,
 * while OutdoorTrackerService is one shared instance that tests reach through getInstance and
 * release after each test. Looper time only moves when idle is called, so countdowns, broadcast
 * receivers and posted callbacks run at those points.
 */
package com.solnotor.lorlalia.outdoor

import android.Manifest
import android.app.NotificationManager
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import app.api.ClientFactory
import app.gps2.GpsActivityStore
import app.heartrate.HeartRateUuids
import backend.outdoorActivities
import com.google.android.material.tabs.TabLayout
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.outdoor.features.OutdoorActivity
import com.solnotor.lorlalia.outdoor.features.OutdoorPermissionsActivity
import com.solnotor.lorlalia.outdoor.features.OutdoorService
import com.solnotor.lorlalia.results.features.activity.outdoor.OutdoorResultActivity
import com.solnotor.lorlalia.v2.features.user.results.TotalResultsActivity
import com.solnotor.lorlalia.v2.features.user.results.TotalValueView
import com.solnotor.lorlalia.v2.data.user.local.UserStorage
import com.solnotor.lorlalia.v2.data.user.local.model.UserProfile
import com.solnotor.lorlalia.ui.chart.hr.line.HRLineChartView
import com.solnotor.sdk.gps.tracker.data.local.GpsActivityTrackerStorage
import com.solnotor.sdk.gps.tracker.data.local.model.GpsActivityStatus
import com.solnotor.sdk.gps.tracker.data.local.model.GpsActivityType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothGatt
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowTextToSpeech
import android.speech.tts.TextToSpeech
import repository.GpsActivityRepository
import resource.Resource
import testing.AppTestRule
import tracker.OutdoorTrackerService
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OutdoorTrackingTest {
    /**
     * The rule supplies the application context, sign-in, a backend whose stored state tests read
     * and edit, and helpers that launch screens and poll with waitFor until a block returns
     * non-null.
     */
    @get:Rule
    val app = AppTestRule()

    /**
     * Runs after every test so the tracker instance held by OutdoorTrackerService in one test is
     * released before the next one asks for it.
     */
    @After
    fun releaseTracker() = OutdoorTrackerService.release()

    /**
     * Advances the main looper's clock by the given seconds and runs whatever falls due; with the
     * default of zero it only runs tasks already due, such as delivered broadcasts and posted
     * callbacks.
     */
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * Builds a repository over the local tracker storage and the remote activity store; tests use
     * it to read the upload outcome for an activity id.
     */
    private fun repository() = GpsActivityRepository(
        GpsActivityTrackerStorage(app.context), GpsActivityStore(app.context, ClientFactory.AppConfig("1.0", 1, false))
    )

    @Test
    fun startAsksForLocationAndARefusalShowsTheMessage() {
        val setup = app.launch(OutdoorActivity::class.java)
        setup.findViewById<Button>(R.id.button_start).performClick()
        // Without a granted location permission, Start opens the permissions screen for a result
        // instead of starting tracking.
        val ask = shadowOf(setup).nextStartedActivityForResult
        assertEquals(OutdoorPermissionsActivity::class.java.name, ask.intent.component?.className)

        // The permissions screen is launched with the exact intent that was asked for, so it
        // receives the same extras.
        val permissions = app.launch(OutdoorPermissionsActivity::class.java, ask.intent)
        permissions.findViewById<Button>(R.id.button_enable).performClick()
        // Enable asks for fine location first; the test then answers that request as denied by
        // calling the result callback itself.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(permissions).lastRequestedPermission.requestedPermissions[0])
        permissions.onRequestPermissionsResult(99, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_DENIED))
        // Idling lets the denial dialog show before the latest dialog is read.
        idle()
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(com.afollestad.materialdialogs.R.id.md_text_message)
        assertEquals(app.context.getString(R.string.outdoor_gps_permission_not_granted), message.text.toString())
        // A refusal must leave no current activity; the null-aware call also passes when no
        // tracker instance exists at all.
        assertTrue(OutdoorTrackerService.getInstance()?.currentActivity() == null)
    }

    @Test
    fun pickingRunCountsDownAndStartsTracking() {
        // Granting location first lets Start skip the permissions screen.
        GpsFeed(app.context).grantLocation()
        val setup = app.launch(OutdoorActivity::class.java)
        val tabs = setup.findViewById<TabLayout>(R.id.tab_activity)
        // The test expects the tab at index 1 to pick RUNNING.
        tabs.getTabAt(1)!!.select()
        setup.findViewById<Button>(R.id.button_start).performClick()
        // Five seconds of looper time let the pre-start countdown run out.
        idle(5)
        val activity = OutdoorTrackerService.getInstance()?.currentActivity()
        assertNotNull(activity)
        assertEquals(GpsActivityType.RUNNING, activity!!.config.type)
        assertEquals(GpsActivityStatus.STARTED, activity.config.status)
        // Each nextStarted call takes the next queued start, so the service check and the tracker
        // screen check must stay in this order.
        assertEquals(OutdoorService::class.java.name, shadowOf(setup).nextStartedService.component?.className)
        assertEquals(OutdoorActivity.TRACKER_ACTIVITY, shadowOf(setup).nextStartedActivity.component?.className)
        // The count-down finishes once: one tracker screen.
        assertNull(shadowOf(setup).nextStartedActivity)
    }

    @Test
    fun fixesBecomePointsWithDistanceInTheNotificationPausedResumedAndStoppedFromItsActions() {
        val feed = GpsFeed(app.context)
        feed.grantLocation()
        // The setup screen is skipped here: the tracker is prepared as a walk and started
        // directly.
        val tracker = OutdoorTrackerService.getInstance(app.context)
        tracker.prepare(GpsActivityType.WALKING, 70.0)
        tracker.start()
        // Starting the service before the next line matters, because getLastTextToSpeechInstance
        // returns the most recently built engine.
        val service = Robolectric.setupService(OutdoorService::class.java)
        // The device's speech engine gets ready.
        val speech = ShadowTextToSpeech.getLastTextToSpeechInstance()
        // Speech is only used once the engine reports success, so the init callback is fired by
        // hand.
        shadowOf(speech).onInitListener.onInit(TextToSpeech.SUCCESS)
        // Fourteen fixes are fed; the checks below expect thirteen points about a minute and about
        // 100 m apart.
        repeat(14) { feed.next() }
        val id = tracker.currentActivity()!!.id
        val points = GpsActivityTrackerStorage(app.context).getPoints(id)
        // The first fix only seeds the Kalman filter.
        assertEquals(13, points.size)
        // The last point carries the running totals: thirteen legs of roughly 100 m give about
        // 1300 m. The range leaves room for filter smoothing.
        assertTrue(points.last().distance in 1100..1400)
        assertTrue(points.last().duration >= 13 * 60_000L)

        val notifications = app.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The tracker's notification, posted under id 65, is read back to check its big text and
        // its action titles while tracking runs.
        val shown = shadowOf(notifications).getNotification(65)
        val text = shown.extras.getCharSequence(android.app.Notification.EXTRA_BIG_TEXT).toString()
        assertTrue(text, text.contains("Distance"))
        assertEquals(listOf("Pause", "Stop"), shown.actions.map { it.title.toString() })
        // A lap (1 km) was told.
        val spoken = shadowOf(speech).spokenTextList
        assertTrue(spoken.toString(), spoken.any { it.contains("Distance one kilometre") })

        // The broadcast is limited to the app's own package so only its receivers get it; idling
        // then delivers it.
        app.context.sendBroadcast(Intent("com.solnotor.sdk.gps.tracker.features.ACTION_PAUSE").setPackage(app.context.packageName))
        idle()
        assertEquals(GpsActivityStatus.PAUSED, tracker.currentActivity()!!.config.status)
        // While paused, the notification offers only Resume.
        assertEquals(listOf("Resume"), shadowOf(notifications).getNotification(65).actions.map { it.title.toString() })
        // A fix that arrives during the pause adds no point, so the count stays at thirteen.
        feed.next()
        assertEquals(13, GpsActivityTrackerStorage(app.context).getPoints(id).size)

        app.context.sendBroadcast(Intent("com.solnotor.sdk.gps.tracker.features.ACTION_RESUME").setPackage(app.context.packageName))
        idle()
        // After resume the next fix is stored again, giving fourteen points.
        feed.next()
        assertEquals(14, GpsActivityTrackerStorage(app.context).getPoints(id).size)

        app.context.sendBroadcast(Intent("com.solnotor.sdk.gps.tracker.features.ACTION_STOP").setPackage(app.context.packageName))
        idle()
        // Stop keeps the earlier distance in the stored activity, makes the service stop itself
        // and leaves the tracker holding the activity, now ENDED.
        val ended = GpsActivityTrackerStorage(app.context).getActivity(id)!!
        assertTrue(ended.distance > 1100)
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertEquals(GpsActivityStatus.ENDED, tracker.currentActivity()!!.config.status)
    }

    @Test
    fun aSavedWalkIsOnTheServerAndItsResultShowsSpeedAndTheLinkedBandsHeartRate() {
        // The signed-in user is what lets the finished walk upload to the backend.
        app.signIn("anna@example.com", "secret1")
        // The band screen linked this band (its address is kept with the profile).
        UserStorage(app.context).saveUserProfile(UserProfile().apply { deviceAddress = "00:11:22:33:44:77" })
        val feed = GpsFeed(app.context)
        feed.grantLocation()
        val tracker = OutdoorTrackerService.getInstance(app.context)
        tracker.prepare(GpsActivityType.WALKING, 70.0)
        tracker.start()
        // band only returns once the tracker has opened a GATT client to that device, so it must
        // be called after start.
        val beat = band("00:11:22:33:44:77")
        // Each round feeds one fix and then one reading of 110, 115 and so on up to 145 bpm. That
        // makes the average 127.5 and the maximum 145, both inside the 110 to 149 range the result
        // check allows.
        repeat(8) {
            feed.next()
            beat(110 + it * 5)
        }
        tracker.stop()
        // The id is read after stop because currentActivity still returns the ended activity.
        val id = tracker.currentActivity()!!.id

        // getTitle first emits LOADING; await waits for the first other status, whose data is the
        // server-side id used as the key below.
        val saved = repository().getTitle(id).await { it.status != Resource.Status.LOADING }
        assertEquals(Resource.Status.SUCCESS, saved.status)
        val onServer = app.backend.outdoorActivities.getValue(saved.data!!)
        // Eight fixes become seven points, since the first fix only seeds the filter.
        assertEquals(7, onServer.gpsPoints.size)
        assertEquals("Walking", onServer.title)

        val result = app.launch(OutdoorResultActivity::class.java, OutdoorResultActivity.createIntent(app.context, saved.data!!))
        val speed = app.waitFor { result.findViewById<TextView>(R.id.speed_value)?.text?.toString()?.takeIf { it.isNotEmpty() } }
        // 100 m a minute is 6 km/h; the Kalman filter smooths the first legs a little.
        assertTrue(speed, Regex("[4-6]\\.\\d{1,2} km/h").matches(speed))
        // Seven legs of about 100 m stay under a kilometre, hence the 0.xx pattern.
        val distance = app.waitFor { result.findViewById<TextView>(R.id.distance_value).text.toString().takeIf { it.isNotEmpty() } }
        assertTrue(distance, Regex("Distance: 0\\.\\d\\d km").matches(distance))
        assertTrue(Regex("Duration: \\d\\d:\\d\\d").matches(result.findViewById<TextView>(R.id.duration_value).text))
        val hr = app.waitFor { result.findViewById<TextView>(R.id.hr_values).text.toString().takeIf { it.isNotEmpty() } }
        // Average and maximum are both expected in the 110s to 140s, matching the readings sent.
        assertTrue(hr, Regex("avg 1[1-4]\\d bpm, max 1[1-4]\\d bpm").matches(hr))
        assertTrue(result.findViewById<HRLineChartView>(R.id.hr_chart).entries.isNotEmpty())
        // The totals count the recording.
        val totals = app.launch(TotalResultsActivity::class.java)
        // Passes once the first total on the totals screen reads 1, the single saved walk.
        app.waitFor { totals.findViewById<TotalValueView>(R.id.first_count_view).valueView.text.toString().takeIf { it == "1" } }
    }

    /** Plays the band at [address] once the tracker connects to it; the function sends one reading. */
    private fun band(address: String): (Int) -> Unit {
        // The shadow of this device records every GATT client opened on it for the address.
        val device = (app.context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter.getRemoteDevice(address)
        // Polls until the tracker has connected, then takes the newest client.
        val gatt = app.waitFor { shadowOf(device).bluetoothGatts.lastOrNull() }
        // A heart rate service with a notifying measurement characteristic is made discoverable,
        // then a successful connection is simulated so the tracker can discover and subscribe to
        // it.
        val measurement = BluetoothGattCharacteristic(HeartRateUuids.heartRateMeasurementUuid, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0)
        val service = BluetoothGattService(HeartRateUuids.heartRateServiceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        service.addCharacteristic(measurement)
        val shadowGatt = Shadow.extract<ShadowBluetoothGatt>(gatt)
        shadowGatt.addDiscoverableService(service)
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
        // Each reading is delivered as a measurement notification whose first byte, the flags, is
        // zero, which in the Bluetooth heart rate format marks an 8-bit value; idling then lets
        // the tracker handle it.
        return { bpm -> shadowGatt.gattCallback.onCharacteristicChanged(gatt, measurement, byteArrayOf(0, bpm.toByte())); idle() }
    }

    @Test
    fun anActivityWithoutMovementIsRefused() {
        app.signIn("anna@example.com", "secret1")
        GpsFeed(app.context).grantLocation()
        val tracker = OutdoorTrackerService.getInstance(app.context)
        // Started without prepare and without feeding any fix.
        tracker.start()
        // A full minute passes with no movement at all.
        idle(60)
        tracker.stop()
        // Saving ends in ERROR with the errorNotMoves message, and nothing reaches the backend.
        val saved = repository().getTitle(tracker.currentActivity()!!.id).await { it.status != Resource.Status.LOADING }
        assertEquals(Resource.Status.ERROR, saved.status)
        assertEquals("errorNotMoves", saved.message)
        assertTrue(app.backend.outdoorActivities.isEmpty())
    }
}
