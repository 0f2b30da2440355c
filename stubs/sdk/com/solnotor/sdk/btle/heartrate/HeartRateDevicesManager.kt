// Stand-in for the maker's Bluetooth LE heart-rate SDK (com.solnotor.sdk.btle), which no registry serves: it connects
// to bands by address over GATT, subscribes to their heart-rate measurement characteristic and tells the listeners
// about connections and readings (onHeartRateMeasured is where a band's notifications come in).
package com.solnotor.sdk.btle.heartrate

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Handler
import android.os.Looper
import app.heartrate.HeartRateUuids
import app.heartrate.findMeasurementCharacteristic
import app.heartrate.isHeartRateService
import app.heartrate.parseHeartRateMeasurement
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

@SuppressLint("MissingPermission")
object HeartRateDevicesManager {

    /** What a screen hears about the bands. */
    interface Listener {
        fun onDeviceConnected(device: BluetoothDevice) {}
        fun onDeviceDisconnected(device: BluetoothDevice) {}
        fun onDeviceUpdated(device: BluetoothDevice, rssi: Int) {}
        fun onHeartRate(device: BluetoothDevice, progress: Int) {}
        fun onHeartRateReceived(device: BluetoothDevice, bpm: Int) = onHeartRate(device, bpm)
    }

    interface DeviceListener : Listener

    /** A connected band. */
    class Connection(val device: BluetoothDevice, internal val gatt: BluetoothGatt? = null) {
        @JvmName("deviceOf")
        fun getDevice(): BluetoothDevice = device

        var lastHeartRate: Int = 0
            internal set
    }

    private var context: Context? = null
    private val main = Handler(Looper.getMainLooper())
    private val listeners = CopyOnWriteArrayList<Listener>()
    private val connections = ConcurrentHashMap<String, Connection>()
    private val pending = ConcurrentHashMap<String, BluetoothGatt>()

    /** Keeps the application context the GATT connections are made with. */
    fun init(context: Context, autoConnect: Boolean = true): HeartRateDevicesManager {
        this.context = context.applicationContext
        return this
    }

    fun getInstance(context: Context): HeartRateDevicesManager = init(context)

    fun addListener(listener: Listener): HeartRateDevicesManager = apply { if (listener !in listeners) listeners += listener }

    fun removeListener(listener: Listener): HeartRateDevicesManager = apply { listeners -= listener }

    fun getConnectedDevices(): List<Connection> = connections.values.toList()

    /** Connects to the band at [address]; readings then reach the listeners. Nothing happens while already connecting. */
    fun connect(address: String): HeartRateDevicesManager {
        val ctx = context ?: return this
        if (connections.containsKey(address) || pending.containsKey(address)) return this
        val adapter = (ctx.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter ?: return this
        if (!android.bluetooth.BluetoothAdapter.checkBluetoothAddress(address)) return this
        val gatt = adapter.getRemoteDevice(address).connectGatt(ctx, false, callback) ?: return this
        pending[address] = gatt
        return this
    }

    fun disconnect(address: String): HeartRateDevicesManager {
        pending.remove(address)?.close()
        connections.remove(address)?.let { closed(it) }
        return this
    }

    /** Disconnects every band. */
    fun disconnect() {
        (pending.keys + connections.keys).forEach { disconnect(it) }
    }

    fun disconnectAll() = disconnect()

    /** A reading of [bpm] from the band at [address], as its notifications bring it. */
    fun onHeartRateMeasured(address: String, bpm: Int) {
        val connection = connections[address] ?: return
        connection.lastHeartRate = bpm
        main.post { listeners.forEach { it.onHeartRateReceived(connection.device, bpm) } }
    }

    private fun closed(connection: Connection) {
        connection.gatt?.disconnect()
        connection.gatt?.close()
        main.post { listeners.forEach { it.onDeviceDisconnected(connection.device) } }
    }

    private val callback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            val address = gatt.device.address
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                gatt.discoverServices()
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                pending.remove(address)
                connections.remove(address)?.let { closed(it) } ?: gatt.close()
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            val address = gatt.device.address
            val characteristic = gatt.services.filter { it.isHeartRateService() }
                .firstNotNullOfOrNull { it.findMeasurementCharacteristic() }
            if (status != BluetoothGatt.GATT_SUCCESS || characteristic == null) {
                pending.remove(address)
                gatt.close()
                return
            }
            gatt.setCharacteristicNotification(characteristic, true)
            characteristic.getDescriptor(HeartRateUuids.clientConfigUuid)?.let {
                it.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                gatt.writeDescriptor(it)
            }
            pending.remove(address)
            connections[address] = Connection(gatt.device, gatt)
            main.post { listeners.forEach { it.onDeviceConnected(gatt.device) } }
        }

        @Deprecated("Before API 33")
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            received(gatt, characteristic.value ?: return)
        }

        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray) {
            received(gatt, value)
        }

        private fun received(gatt: BluetoothGatt, value: ByteArray) {
            onHeartRateMeasured(gatt.device.address, parseHeartRateMeasurement(value) ?: return)
        }

        override fun onReadRemoteRssi(gatt: BluetoothGatt, rssi: Int, status: Int) {
            main.post { listeners.forEach { it.onDeviceUpdated(gatt.device, rssi) } }
        }
    }
}
