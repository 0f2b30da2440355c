/*
 * Holds the service, characteristic and descriptor UUIDs the BLE extensions match against, and
 * builds the ordered set of five coloured heart-rate zones from a maximum heart rate.
 */
package app.heartrate

import android.graphics.Color
import java.util.UUID

object HeartRateUuids {
    val vendorServiceUuid = UUID.fromString("6a4e3e10-667b-11e3-949a-0800200c9a66")
    val controlServiceUuid = UUID.fromString("6a4e2500-667b-11e3-949a-0800200c9a66")
    val heartRateServiceUuid = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb")
    val vendorCharacteristicUuid = UUID.fromString("6a4e2501-667b-11e3-949a-0800200c9a66")
    val heartRateMeasurementUuid = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb")
    val clientConfigUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

    // Five zones split at 60, 70, 80 and 90 % of the maximum heart rate.
    fun buildHeartRateZones(fcMax: Int): Set<HeartRateZone> {
        // Insertion order is kept so zone lookups scan from low to high; each lower bound is the
        // previous upper bound plus one, the first starts at 60 and the last ends at 220, so fcMax
        // 200 gives 60–120, 121–140, 141–160, 161–180, 181–220.
        return LinkedHashSet<HeartRateZone>().apply {
            add(HeartRateZone(60, (0.6f * fcMax).toInt(), Color.parseColor("#005da9")))
            add(HeartRateZone(lowerBound = (0.6f * fcMax).toInt() + 1, (fcMax * 0.7).toInt(), Color.parseColor("#25dd70")))
            add(HeartRateZone(lowerBound = (fcMax * 0.7).toInt() + 1, (fcMax * 0.8).toInt(), Color.parseColor("#ffdd00")))
            add(HeartRateZone(lowerBound = (fcMax * 0.8).toInt() + 1, (fcMax * 0.9).toInt(), Color.parseColor("#fc8f00")))
            add(HeartRateZone(lowerBound = (fcMax * 0.9).toInt() + 1, 220, Color.parseColor("#ce2a29")))
        }
    }
}
