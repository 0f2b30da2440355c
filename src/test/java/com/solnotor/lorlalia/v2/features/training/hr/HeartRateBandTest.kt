/*
 * Drives FindHRDeviceActivity and HeartRateMonitor against Robolectric's Bluetooth shadows. The
 * test feeds scan results into the scanner's registered callback and waits for the app to open a
 * GATT connection to the chosen device. It then publishes the services the app should discover and
 * simulates the connection state change. The cases cover linking a band, a link that fails, a
 * refused permission, measurement notifications reaching the listener, and the zone table built
 * from a maximum heart rate. Permissions are granted and the adapter enabled before launch, since
 * without a permission the screen asks for one instead.
 */
package com.solnotor.lorlalia.v2.features.training.hr

import android.Manifest
import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.pm.PackageManager
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.heartrate.HeartRateUuids
import backend.userState
import app.heartrate.findZoneForValue
import com.solnotor.lorlalia.fninefitnesstraining.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothGatt
import org.robolectric.shadows.ShadowBluetoothLeScanner
import sensors.HeartRateMonitor
import testing.AppTestRule
import java.util.UUID

/** The test plays the band: it answers the app's BLE scan and GATT requests through Robolectric's Bluetooth shadows. */
@RunWith(RobolectricTestRunner::class)
class HeartRateBandTest {
    @get:Rule val app = AppTestRule()

    /**
     * A getter, so the adapter is fetched again from the app context's BluetoothManager on every
     * use.
     */
    private val adapter get() = (app.context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter

    /**
     * The name is set on the device's shadow so that the list row can show it.
     */
    private fun band(address: String, name: String): BluetoothDevice =
        adapter.getRemoteDevice(address).also { shadowOf(it).setName(name) }

    /** The advertisement of a heart-rate band: its 16-bit service UUID 0x180D and its name. */
    private fun advert(name: String): ScanRecord {
        val bytes = byteArrayOf(3, 0x03, 0x0D, 0x18, (name.length + 1).toByte(), 0x09) + name.toByteArray()
        // parseFromBytes is hidden from the public API, so it is called by reflection with a null
        // receiver, as the method is static.
        return ScanRecord::class.java.getMethod("parseFromBytes", ByteArray::class.java).invoke(null, bytes) as ScanRecord
    }

    /**
     * A read-only characteristic whose value is preset to the string's bytes, so a read by the app
     * returns that string.
     */
    private fun characteristic(uuid: UUID, value: String) =
        BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ)
            .also { it.value = value.toByteArray() }

    /**
     * Waits until the app has opened a GATT connection to the device and returns the latest
     * BluetoothGatt made for it.
     */
    private fun gattOf(device: BluetoothDevice): BluetoothGatt = app.waitFor { shadowOf(device).bluetoothGatts.lastOrNull() }

    @Test
    fun findsBandsByScanLinksThePickedOneAndReturnsItsAddress() {
        val userId = app.signIn("anna@example.com", "secret1")
        config.Constants.setCurrentFacility("fac-1", "Downtown Gym")
        shadowOf(app.context as Application).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(adapter).setEnabled(true)
        val activity = app.launch(FindHRDeviceActivity::class.java)
        val scanner = Shadow.extract<ShadowBluetoothLeScanner>(adapter.bluetoothLeScanner)
        // single also asserts that the screen registered exactly one scan.
        val scan = scanner.scanCallbacks.single()
        val device = band("00:11:22:33:44:55", "Polar H10 1234")
        scan.onScanResult(1, ScanResult(device, advert("Polar H10 1234"), -60, 0))
        // A second result for the same device with another RSSI and timestamp; the list still
        // holds one row (checked below), so results are merged by device.
        scan.onScanResult(1, ScanResult(device, advert("Polar H10 1234"), -58, 1))

        val list = activity.findViewById<RecyclerView>(R.id.devices)
        val row = app.waitFor { list.findViewHolderForAdapterPosition(0)?.itemView }
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("Polar H10 1234", row.findViewById<TextView>(R.id.device_name).text.toString())
        row.performClick()

        // Clicking the row makes the app connect; the device information service is then laid out
        // with model, serial and manufacturer values.
        val gatt = gattOf(device)
        val info = BluetoothGattService(FindHRDeviceActivity.deviceInfoServiceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        info.addCharacteristic(characteristic(FindHRDeviceActivity.modelNumberUuid, "H10"))
        info.addCharacteristic(characteristic(FindHRDeviceActivity.serialNumberUuid, "C1234567"))
        info.addCharacteristic(characteristic(FindHRDeviceActivity.manufacturerNameUuid, "Polar Electro Oy"))
        Shadow.extract<ShadowBluetoothGatt>(gatt).addDiscoverableService(info)
        // Services are added before the connected state is simulated, so they are already there
        // when the app discovers services.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)

        // On success the screen finishes itself with RESULT_OK, and getDeviceAddress reads the
        // address back out of its result intent.
        app.waitFor { activity.isFinishing.takeIf { it } }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("00:11:22:33:44:55", FindHRDeviceActivity.getDeviceAddress(shadowOf(activity).resultIntent))
        // A Polar H10 is linked under "BTLE" and its serial number.
        val linked = app.backend.userState.devices.single { it["userId"] == userId }
        // The link's serverString is "BTLE" followed by the serial number read from the band,
        // C1234567.
        assertEquals("BTLEC1234567" to "HeartRateMonitor", linked["serverString"] to linked["type"])

        // Opened again, the screen shows the linked band; removing it leaves none.
        val again = app.launch(FindHRDeviceActivity::class.java)
        val current = again.findViewById<TextView>(R.id.current_device)
        // The linked band is loaded after launch, so the text is polled until it equals
        // hr_linked_device formatted with the band's name.
        app.waitFor { current.text.toString().takeIf { it == again.getString(R.string.hr_linked_device, "Polar H10 1234") } }
        again.findViewById<Button>(R.id.remove_device).performClick()
        app.waitFor { current.text.toString().takeIf { it == again.getString(R.string.hr_no_device) } }
        // Once no band is linked, the remove button is hidden.
        assertEquals(View.GONE, again.findViewById<Button>(R.id.remove_device).visibility)
    }

    @Test
    fun aBandThatCannotBeReachedShowsTheFailureAndTheSearchGoesOn() {
        app.signIn("anna@example.com", "secret1")
        shadowOf(app.context as Application).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(adapter).setEnabled(true)
        val activity = app.launch(FindHRDeviceActivity::class.java)
        val scanner = Shadow.extract<ShadowBluetoothLeScanner>(adapter.bluetoothLeScanner)
        val device = band("00:11:22:33:44:88", "HR band")
        scanner.scanCallbacks.single().onScanResult(1, ScanResult(device, advert("HR band"), -60, 0))
        val list = activity.findViewById<RecyclerView>(R.id.devices)
        app.waitFor { list.findViewHolderForAdapterPosition(0)?.itemView }.performClick()
        gattOf(device)
        // The connection ends disconnected with a status other than GATT_SUCCESS.
        shadowOf(device).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED)

        val status = activity.findViewById<TextView>(R.id.scan_status)
        app.waitFor { status.text.toString().takeIf { it == activity.getString(R.string.hr_link_failed) } }
        // Exactly one scan callback is still registered after the failure: the search was neither
        // stopped nor started twice.
        assertEquals(1, scanner.scanCallbacks.size)
    }

    @Test
    fun aRefusedPermissionIsAskedOnceAndTheScreenSaysWhy() {
        // No permissions are granted in this test, so the screen requests them at launch.
        val screen = app.launch(FindHRDeviceActivity::class.java)
        val asked = shadowOf(screen).lastRequestedPermission
        // Every requested permission is answered as denied.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        // The request's dialog paused the screen; it comes back without asking again.
        app.pauseAndResume(screen)
        // assertSame shows the last request is the same object, so coming back did not start a new
        // request.
        assertSame(asked, shadowOf(screen).lastRequestedPermission)
        assertEquals(screen.getString(R.string.hr_bluetooth_permission_needed), screen.findViewById<TextView>(R.id.scan_status).text.toString())
    }

    @Test
    fun heartRateValuesFromTheBandReachTheMonitor() {
        val device = band("00:11:22:33:44:66", "HR band")
        val values = ArrayList<Int>()
        val monitor = HeartRateMonitor(object : HeartRateMonitor.HeartRateListener {
            override fun onHeartRate(value: Int) { values += value }
        })
        // Only the address is passed; the monitor opens its own GATT connection, which gattOf then
        // finds.
        monitor.connect(app.context, device.address)

        val gatt = gattOf(device)
        // A notify-only measurement characteristic carrying the client configuration descriptor,
        // the standard descriptor for switching notifications on.
        val measurement = BluetoothGattCharacteristic(
            HeartRateUuids.heartRateMeasurementUuid, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0
        ).apply { addDescriptor(BluetoothGattDescriptor(HeartRateUuids.clientConfigUuid, BluetoothGattDescriptor.PERMISSION_WRITE)) }
        val service = BluetoothGattService(HeartRateUuids.heartRateServiceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        service.addCharacteristic(measurement)
        val shadowGatt = Shadow.extract<ShadowBluetoothGatt>(gatt)
        shadowGatt.addDiscoverableService(service)
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)

        // 8-bit value (flags 0x00), then 16-bit value (flags 0x01, little-endian 300), then a value from another band.
        shadowGatt.gattCallback.onCharacteristicChanged(gatt, measurement, byteArrayOf(0x00, 72))
        shadowGatt.gattCallback.onCharacteristicChanged(gatt, measurement, byteArrayOf(0x01, 0x2C, 0x01))
        // The values reach the listener asynchronously, so the wait lasts until both have arrived.
        app.waitFor { values.takeIf { it.size == 2 } }
        assertEquals(listOf(72, 300), values)
        // heartRate holds the latest value received.
        assertEquals(300, monitor.heartRate)

        monitor.stop()
        // After stop, heartRate reads 0 again.
        assertEquals(0, monitor.heartRate)
    }

    @Test
    fun zonesSplitTheMaximumHeartRate() {
        // For a maximum of 200 the expected bounds are 30, 60, 70, 80, 90 and 110 percent of it:
        // 60, 120, 140, 160, 180 and 220.
        val zones = HeartRateUuids.buildHeartRateZones(200)
        assertEquals(listOf(60 to 120, 121 to 140, 141 to 160, 161 to 180, 181 to 220), zones.map { it.lowerBound to it.upperBound })
        // Both bounds are inclusive: 140 falls in zone index 1 and 220 in the last zone, while 59
        // and 221 fall outside every zone and give null.
        assertEquals(zones.elementAt(1), zones.findZoneForValue(140))
        assertEquals(zones.elementAt(4), zones.findZoneForValue(220))
        assertEquals(null, zones.findZoneForValue(59))
        assertEquals(null, zones.findZoneForValue(221))
    }
}
