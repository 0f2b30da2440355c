package mapper

import android.content.Context
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.sdk.android.biometrics.model.BiometricsItem
import com.solnotor.lorlalia.sdk.android.core.model.FacilityActionsResponse
import com.solnotor.lorlalia.sdk.android.training.model.ActivityDetailItem
import com.solnotor.lorlalia.sdk.android.training.model.HrZoneItem
import com.solnotor.lorlalia.sdk.android.training.model.UserActionItem
import com.solnotor.lorlalia.sdk.android.training.model.UserCounterItem
import com.solnotor.lorlalia.v2.data.user.local.model.UserActionPlan
import local.FacilityActionsData
import local.HeartRateSample
import local.UserCounter
import tracking.ActivityItem
import tracking.HrZone
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Turns the service's user models into the ones stored on the phone. */
object ModelMapper {

    fun toActivityItem(item: ActivityDetailItem) = ActivityItem(item.key, item.value)

    /** The zones of activity [id], named from the app's strings; null when the service sent none. */
    fun toHrZones(zones: List<HrZoneItem>, id: String, context: Context): List<HrZone>? =
        zones.takeIf { it.isNotEmpty() }?.map {
            HrZone(id, it.zone, context.getString(R.string.hr_zone_name, it.zone), it.minHr, it.maxHr, it.seconds)
        }

    fun toUserCounter(item: UserCounterItem) = UserCounter(item.activities, item.minutes, item.calories)

    /** A stored FCMax sample; the value is a whole number of beats per minute. */
    fun toBiometricsMeasurement(item: BiometricsItem) =
        HeartRateSample((item.value ?: 0.0).toInt(), item.date ?: System.currentTimeMillis(), item.type)

    /** The plan action for [date]; its local id joins the server id and the day, so each day keeps its own copy. */
    fun toUserActionPlan(item: UserActionItem, date: Date) = UserActionPlan(
        id = "${item.id}_${SimpleDateFormat("yyyyMMdd", Locale.US).format(date)}",
        serverId = item.id,
        name = item.name,
        date = date,
        timesDone = item.timesDone,
        timesToDo = item.timesToDo
    )

    fun toFacilityUserActions(result: FacilityActionsResponse) =
        FacilityActionsData(result.facilityId.orEmpty(), result.actions ?: emptyList(), System.currentTimeMillis())
}
