package com.solnotor.sdk.btle.heartrate

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stand-in for the maker's Bluetooth LE heart-rate SDK (com.solnotor.sdk.btle), which no registry serves.
 * It keeps the bands connected by address through the phone's Bluetooth adapter and tells the listeners about
 * connections and readings; [onHeartRateMeasured] is where a band's heart-rate notifications come in.
 */
class HeartRateDevicesManager private constructor() {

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
    class Connection(val device: BluetoothDevice) {
        @JvmName("deviceOf")
        fun getDevice(): BluetoothDevice = device

        var lastHeartRate: Int = 0
            internal set
    }

    fun addListener(listener: Listener) = Companion.addListener(listener)

    fun removeListener(listener: Listener) = Companion.removeListener(listener)

    fun disconnect(address: String) = Companion.disconnect(address)

    companion object {
        private val instance = HeartRateDevicesManager()
        private val listeners = CopyOnWriteArrayList<Listener>()
        private val connections = LinkedHashMap<String, Connection>()
        private val main = Handler(Looper.getMainLooper())

        fun getInstance(context: Context): HeartRateDevicesManager = instance

        fun addListener(listener: Listener) {
            if (listener !in listeners) listeners += listener
        }

        /** Removes [listener]; the manager is returned so a band can then be disconnected. */
        fun removeListener(listener: Listener): HeartRateDevicesManager {
            listeners -= listener
            return instance
        }

        /** Disconnects the band at [address]. */
        fun disconnect(address: String) {
            val gone = synchronized(connections) { connections.remove(address) } ?: return
            main.post { listeners.forEach { it.onDeviceDisconnected(gone.device) } }
        }

        fun getConnectedDevices(): List<Connection> = synchronized(connections) { connections.values.toList() }

        /** Connects the band at [address]; nothing happens without a Bluetooth adapter that is on. */
        fun connect(address: String) {
            val adapter = BluetoothAdapter.getDefaultAdapter() ?: return
            if (!adapter.isEnabled || !BluetoothAdapter.checkBluetoothAddress(address)) return
            val device = adapter.getRemoteDevice(address)
            val added = synchronized(connections) { connections.putIfAbsent(address, Connection(device)) == null }
            if (added) main.post { listeners.forEach { it.onDeviceConnected(device) } }
        }

        /** Disconnects every band. */
        fun disconnect() {
            val gone = synchronized(connections) { connections.values.toList().also { connections.clear() } }
            main.post { gone.forEach { c -> listeners.forEach { it.onDeviceDisconnected(c.device) } } }
        }

        /** A reading of [bpm] from the band at [address], as its notifications bring it. */
        fun onHeartRateMeasured(address: String, bpm: Int) {
            val connection = synchronized(connections) { connections[address] } ?: return
            connection.lastHeartRate = bpm
            main.post { listeners.forEach { it.onHeartRateReceived(connection.device, bpm) } }
        }
    }
}
