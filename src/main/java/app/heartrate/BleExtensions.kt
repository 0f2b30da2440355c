/*
 * Extension helpers that find the heart-rate zone for a value and recognise heart-rate GATT
 * services and measurement characteristics by UUID, accepting either the standard or
 * vendor-specific UUIDs.
 */
package app.heartrate

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import app.ble.GattUuids

/**
 * Both bounds are inclusive; the first matching zone in iteration order wins, and a value outside
 * every zone gives null.
 */
fun Set<HeartRateZone>.findZoneForValue(heartRateValue: Int): HeartRateZone? {
    return firstOrNull { heartRateValue >= it.lowerBound && heartRateValue <= it.upperBound }
}

fun BluetoothGattService.findMeasurementCharacteristic(): BluetoothGattCharacteristic? {
    return characteristics.firstOrNull { it.isMeasurementCharacteristic() }
}

fun BluetoothGattService.isVendorService(): Boolean {
    return uuid == GattUuids.vendorService
}

fun BluetoothGattCharacteristic.isMeasurementCharacteristic(): Boolean {
    return uuid == HeartRateUuids.heartRateMeasurementUuid || uuid == HeartRateUuids.vendorCharacteristicUuid
}

fun BluetoothGattService.isHeartRateService(): Boolean {
    return uuid == HeartRateUuids.heartRateServiceUuid || uuid == HeartRateUuids.controlServiceUuid
}
