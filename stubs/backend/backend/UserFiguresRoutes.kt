/*
 * Serves totals, per-activity records and equipment availability from the training state's
 * hand-logged activities merged with the stored outdoor recordings, with names taken from the
 * training and outdoor seeds. A record is each activity name's best value for the asked kind. A
 * free equipment slot is a minute count added to the next local midnight, so slot 90 becomes 01:30
 * tomorrow.
 */
package backend

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.concurrent.ConcurrentHashMap

/**
 * The user's figures: totals and personal records counted from the activities each user logged or recorded
 * outdoors, and the facilities' equipment with how many are in use and the free slots of the next day.
 */
class FiguresSeed(val equipment: List<SeedEquipment>)

class SeedEquipment(
    val equipmentId: String, val facilityId: String, val name: String, val total: Int, var inUse: Int,
    /** Free slots as minutes of the day. */
    val slots: List<Int>
)

class FiguresState {
    val equipment = ConcurrentHashMap<String, SeedEquipment>()
    var lastUpdate: Long = System.currentTimeMillis()
}

val BackendServer.figures: FiguresState
    get() = figuresState.getOrPut(this) { FiguresState() }

private val figuresState = java.util.WeakHashMap<BackendServer, FiguresState>()

fun BackendServer.userFiguresRoutes() {
    val seed = seed("figures.json", FiguresSeed::class.java)
    val state = figures
    seed.equipment.forEach { state.equipment[it.equipmentId] = it }
    val names = seed("training.json", TrainingSeed::class.java).activities.associate { it.id to it.name } +
        seed("outdoor.json", OutdoorSeed::class.java).activityTypes.associate { it.id to it.name }
    val zone = ZoneId.systemDefault()

    // The user's activities: those logged by hand, then the outdoor recordings stored (dated by their first GPS point's seconds).
    fun activities(userId: String) = training.logged.filter { it.userId == userId } +
        outdoorActivities.values.filter { it.userId == userId }.map {
            LoggedActivity(
                it.id, userId, "", it.type.id, false, (it.gpsPoints.first().get("time")?.asLong ?: 0L) * 1000, it.properties["Duration"],
                it.properties["HDistance"], it.properties["Move"]?.toInt() ?: 0, it.properties["Calories"] ?: 0.0
            )
        }

    route("GET", "/v2/training/user/TotalResults") { r ->
        val user = r.user ?: return@route error(401, "Not signed in")
        val mine = activities(user.userId)
        data(mapOf(
            "sessions" to mine.size,
            "activeDays" to mine.map { Instant.ofEpochMilli(it.date).atZone(zone).toLocalDate() }.distinct().size,
            "distance" to mine.sumOf { it.distanceMeters ?: 0.0 },
            "calories" to mine.sumOf { it.calories }
        ))
    }
    route("GET", "/v2/training/user/Records") { r ->
        val user = r.user ?: return@route error(401, "Not signed in")
        val (unit, measure) = when (r.query("kind")) {
            "Distance" -> "Meter" to { a: LoggedActivity -> a.distanceMeters }
            "Duration" -> "Sec" to { a: LoggedActivity -> a.durationSeconds }
            "Calories" -> "Kcal" to { a: LoggedActivity -> a.calories.takeIf { it > 0 } }
            else -> return@route error(400, "Unknown kind of record")
        }
        data(activities(user.userId).filter { measure(it) != null }
            .groupBy { names[it.physicalActivityId] }
            .map { (_, list) -> list.maxByOrNull { measure(it)!! }!! }
            .sortedByDescending { measure(it) }
            .map { mapOf("activityName" to names[it.physicalActivityId], "value" to measure(it), "unit" to unit, "date" to it.date) })
    }
    route("GET", "/v2/enduser/equipment/Availabilities") { r ->
        val user = r.user ?: return@route error(401, "Not signed in")
        val facilityId = r.query("facilityId").orEmpty()
        if (facilityId !in user.facilities) return@route error(403, "Not a member of this facility")
        val tomorrow = LocalDate.now(zone).plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli()
        data(state.equipment.values.filter { it.facilityId == facilityId }.sortedBy { it.name }.map {
            mapOf("equipmentId" to it.equipmentId, "name" to it.name, "total" to it.total, "inUse" to it.inUse,
                "freeSlots" to it.slots.sorted().map { minute -> tomorrow + minute * 60_000L })
        })
    }
    route("GET", "/v2/enduser/equipment/LastUpdate") { r ->
        r.user ?: return@route error(401, "Not signed in")
        data(mapOf("lastUpdate" to state.lastUpdate))
    }
}
