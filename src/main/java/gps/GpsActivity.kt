/*
 * Room entity for one GPS activity, holding its totals, with every column of its config embedded
 * in the same table row.
 */
package gps

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date
import java.util.UUID

@Entity
data class GpsActivity(
    @PrimaryKey
    var id: String = UUID.randomUUID().toString(),
    var serverId: String = "",
    var createDate: Date = Date(),
    var updateDate: Date = Date(),
    var duration: Long = 0L,
    var distance: Int = 0,
    var avgSpeed: Float = 0.0f,
    var calories: Int = 0,
    var moves: Int = 0,
    @Embedded
    val config: GpsActivityConfig
) {
    /**
     * Returns the same config instance under another name.
     */
    val summary: GpsActivityConfig get() = config
}
