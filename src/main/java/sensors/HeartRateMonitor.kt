/*
 * Tracks heart-rate readings from one Bluetooth device through HeartRateDevicesManager. connect
 * checks and stores the address, adds the callback to the manager and asks the manager to connect.
 * The callback keeps only readings from that address, saves them in heartRate and forwards them to
 * the listener. stop removes the callback, disconnects, and resets the address and heartRate.
 */
package sensors

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import com.solnotor.sdk.btle.heartrate.HeartRateDevicesManager
import logging.logDebug

class HeartRateMonitor(listener: HeartRateListener?) {

    var listener: HeartRateListener? = listener
        private set

    private var address = ""

    var heartRate = 0

    private val callback = object : HeartRateDevicesManager.Listener {
        override fun onDeviceDisconnected(device: BluetoothDevice) {
            // While an address is stored, a disconnect of any device leads to a new connect
            // request for the stored address.
            if (address.isNotBlank()) disconnect()
        }

        override fun onHeartRate(device: BluetoothDevice, value: Int) {
            // Readings from other devices reported by the same manager are ignored.
            if (device.address == address) {
                logDebug(this, "received new hr value $value, save it")
                heartRate = value
                listener?.onHeartRate(value)
            }
        }
    }

    interface HeartRateListener {
        fun onHeartRate(value: Int)
    }

    private fun disconnect() {
        HeartRateDevicesManager.connect(address)
    }

    fun connect(context: Context, address: String) {
        logDebug(this, "start connecting to HeartRateDevice $address")
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            logDebug(this, "unable to connect to HeartRateDevice because $address is not a valid bluetooth address")
            return
        }
        // The address is stored before the callback is added, so the callback's address filter
        // already matches.
        this.address = address
        HeartRateDevicesManager.init(context.applicationContext, true).addListener(callback)
        disconnect()
    }

    fun stop() {
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            logDebug(this, "unable to stop because $address is not a valid bluetooth address")
            return
        }
        HeartRateDevicesManager.removeListener(callback).disconnect(address)
        address = ""
        heartRate = 0
    }
}
