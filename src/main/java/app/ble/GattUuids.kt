package app.ble

import java.util.UUID

/** GATT UUIDs of the vendor's heart-rate band. */
object GattUuids {
    val vendorService: UUID = UUID.fromString("6a4e3e10-667b-11e3-949a-0800200c9a66")
}
