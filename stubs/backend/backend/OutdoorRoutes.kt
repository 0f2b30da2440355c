package backend

import com.google.gson.JsonObject
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/** Outdoor activities: saved with their GPS and heart-rate points, read back as summary and charts. */
class OutdoorSeed(val activityTypes: List<OutdoorActivityType>)

class OutdoorActivityType(val id: String, val name: String, val distanceType: String)

class SavedOutdoorActivity(
    val id: String,
    val userId: String,
    val title: String,
    val date: String?,
    val type: OutdoorActivityType,
    val properties: Map<String, Double>,
    val gpsPoints: List<JsonObject>,
    val heartRates: List<Int>,
    val samplingRate: Int,
)

/** Saved outdoor activities by id, per server. */
val BackendServer.outdoorActivities: MutableMap<String, SavedOutdoorActivity>
    get() = outdoorStore.getOrPut(this) { ConcurrentHashMap() }

private val outdoorStore = java.util.Collections.synchronizedMap(java.util.WeakHashMap<BackendServer, MutableMap<String, SavedOutdoorActivity>>())

fun BackendServer.outdoorRoutes() {
    val types = seed("outdoor.json", OutdoorSeed::class.java).activityTypes.associateBy { it.id }

    route("POST", "/v2/training/user/SaveOutdoorActivity") { r ->
        val user = r.user ?: return@route error(401, "Not signed in")
        val type = types[r.body.get("activityTypeId")?.asString] ?: return@route error(400, "Unknown activity type")
        val points = r.body.getAsJsonArray("gpsPoints")?.map { it.asJsonObject }.orEmpty()
        if (points.isEmpty()) return@route error(400, "No GPS points")
        val properties = r.body.getAsJsonArray("properties")?.associate {
            val p = it.asJsonObject
            p.get("propertyType").asString to (p.get("value")?.asDouble ?: 0.0)
        }.orEmpty()
        if ((properties["HDistance"] ?: 0.0) <= 0.0) return@route error(400, "No distance")
        val hr = r.body.getAsJsonObject("heartRateSamples")
        val activity = SavedOutdoorActivity(
            id = UUID.randomUUID().toString(),
            userId = user.userId,
            title = r.body.get("title")?.asString ?: type.name,
            date = r.body.get("date")?.asString,
            type = type,
            properties = properties,
            gpsPoints = points,
            heartRates = hr?.getAsJsonArray("samples")?.map { it.asInt }.orEmpty(),
            samplingRate = hr?.get("samplingRate")?.asInt ?: 1,
        )
        outdoorActivities[activity.id] = activity
        data(activity.id)
    }

    fun find(r: BackendServer.Request): SavedOutdoorActivity? =
        r.query("id")?.let { outdoorActivities[it] }?.takeIf { it.userId == r.user?.userId }

    route("GET", "/v2/training/user/OutdoorActivitySummary") { r ->
        r.user ?: return@route error(401, "Not signed in")
        val activity = find(r) ?: return@route error(404, "No such activity")
        val items = activity.properties.map { (key, value) -> mapOf("key" to key, "value" to value) } +
            mapOf("key" to "Title", "value" to activity.title) +
            mapOf("key" to "Cycling", "value" to (activity.type.distanceType == "Cycling"))
        data(mapOf("items" to items))
    }

    // Speed (km/h) and altitude (m) at each GPS point, by seconds from the start.
    route("GET", "/v2/training/user/OutdoorActivityChart") { r ->
        r.user ?: return@route error(401, "Not signed in")
        val activity = find(r) ?: return@route error(404, "No such activity")
        val start = activity.gpsPoints.first().get("time")?.asLong ?: 0L
        data(activity.gpsPoints.map { p ->
            mapOf(
                "key" to ((p.get("time")?.asLong ?: start) - start).toDouble(),
                "value" to (p.get("altitude")?.asDouble ?: 0.0),
                "speed" to (p.get("speed")?.asDouble ?: 0.0) * 3.6,
            )
        })
    }

    route("GET", "/v2/training/user/OutdoorActivityHeartRate") { r ->
        r.user ?: return@route error(401, "Not signed in")
        val activity = find(r) ?: return@route error(404, "No such activity")
        data(mapOf("samplingRate" to activity.samplingRate, "values" to activity.heartRates))
    }
}
