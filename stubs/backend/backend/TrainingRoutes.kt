/*
 * Registers the training routes on a BackendServer from the training.json seed and keeps each
 * server's mutable data in a TrainingState, held in a weak map keyed by the server. A hand-logged
 * activity gets its moves and calories from the seeded per-minute rates: 600 s at 8 kcal/min gives
 * 10 minutes and 80.0 kcal. Programs are filtered by facility and the optional limits, then paged
 * by from/to. Adding or copying a program moves the user's copy to the end of their list. A
 * heart-rate post is kept only when its value is absent or within 20..250. The device routes
 * answer only for the signed-in user named in the path. They keep one device per type and refuse a
 * device that another user has linked.
 */
package backend

import com.google.gson.JsonObject
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Training: the activities a user can log by hand and the ones logged, the facility's training programs
 * and workouts and the users' own programs, heart-rate bands linked to users and the heart-rate values they sent.
 */
class TrainingSeed(
    val activities: List<SeedActivity>,
    val programs: List<SeedProgram>,
    val workouts: List<Map<String, Any?>>,
    /** Activities users logged before the run. */
    val history: List<LoggedActivity>
)

class SeedActivity(
    val id: String, val name: String, val pictureUrl: String?, val properties: List<String>,
    val kcalPerMinute: Double, val movesPerMinute: Int
)

class SeedProgram(
    val id: String, val facilityId: String, val name: String, val level: String, val weeks: Int,
    val timesForWeek: Int, val timeForWorkout: Int, val workoutIntensity: String?, val aspirations: List<String>,
    val pictureUrl: String, val workoutIds: List<String>
)

/** One activity a user logged. */
class LoggedActivity(
    val id: String, val userId: String, val facilityId: String, val physicalActivityId: String, val isGym: Boolean,
    val date: Long, val durationSeconds: Double?, val distanceMeters: Double?, val moves: Int, val calories: Double
)

/** A program in a user's own list: a copy of a facility program. */
class UserProgram(val id: String, val userId: String, val templateId: String, val facilityId: String)

/** A heart-rate value a user's band sent during a session. */
class HeartRateValue(val userId: String, val meetingId: String?, val type: String?, val value: Int?)

class TrainingState {
    val logged = CopyOnWriteArrayList<LoggedActivity>()
    val userPrograms = CopyOnWriteArrayList<UserProgram>()
    val heartRates = CopyOnWriteArrayList<HeartRateValue>()
    /** Each user's linked devices: device id → device type. */
    val devices = ConcurrentHashMap<String, MutableMap<String, String>>()
}

val BackendServer.training: TrainingState
    get() = trainingState.getOrPut(this) { TrainingState() }

private val trainingState = java.util.WeakHashMap<BackendServer, TrainingState>()

fun BackendServer.trainingRoutes() {
    val seed = seed("training.json", TrainingSeed::class.java)
    val activities = seed.activities.associateBy { it.id }
    val workouts = seed.workouts.associateBy { it["id"] as String }
    val state = training
    state.logged.addAll(seed.history)

    fun program(p: SeedProgram, id: String = p.id) = mapOf(
        "id" to id, "name" to p.name,
        "subtitleInfo" to mapOf("label" to p.level), "subtitleDetail" to "${p.weeks} weeks",
        "captionInfo" to mapOf("label" to p.workoutIntensity), "captionDetail" to "${p.timesForWeek} times a week",
        "pictureUrl" to p.pictureUrl, "workoutIds" to p.workoutIds
    )

    route("GET", "/v2/training/user/TrackingActivities") { r ->
        r.user ?: return@route error(401, "Not signed in")
        data(seed.activities.map { a -> mapOf("id" to a.id, "name" to a.name, "pictureUrl" to a.pictureUrl, "properties" to a.properties) })
    }
    route("GET", "/v2/training/user/TrackingActivity") { r ->
        r.user ?: return@route error(401, "Not signed in")
        val a = activities[r.query("id")] ?: return@route error(404, "No such activity")
        data(mapOf("id" to a.id, "name" to a.name, "pictureUrl" to a.pictureUrl, "properties" to a.properties))
    }
    route("POST", "/v2/training/user/TrackPhysicalActivity") { r ->
        val user = r.user ?: return@route error(401, "Not signed in")
        val a = activities[r.body.get("physicalActivityId")?.asString] ?: return@route error(404, "No such activity")
        val properties = r.body.getAsJsonArray("properties")?.filter { it.isJsonObject }?.map { it.asJsonObject } ?: emptyList()
        fun property(type: String): Double? = properties.firstOrNull { it.get("propertyType")?.asString == type }
            ?.get("value")?.takeIf { !it.isJsonNull }?.asDouble
        val duration = property("Duration")
        if ("Duration" in a.properties && (duration == null || duration <= 0)) return@route error(400, "A duration is needed")
        val minutes = (duration ?: 0.0) / 60
        val logged = LoggedActivity(
            UUID.randomUUID().toString(), user.userId, r.body.get("facilityId")?.asString.orEmpty(), a.id,
            r.body.get("isGym")?.asBoolean ?: false, r.body.get("date")?.asLong ?: System.currentTimeMillis(),
            duration, property("Distance"), (minutes * a.movesPerMinute).toInt(), Math.round(minutes * a.kcalPerMinute * 10) / 10.0
        )
        state.logged += logged
        data(mapOf("id" to logged.id, "physicalActivityId" to a.id, "moves" to logged.moves, "calories" to logged.calories))
    }
    route("GET", "/v2/training/user/TrackedActivities") { r ->
        val user = r.user ?: return@route error(401, "Not signed in")
        data(state.logged.filter { it.userId == user.userId }.sortedByDescending { it.date })
    }
    route("GET", "/v2/training/programs/Programs") { r ->
        r.user ?: return@route error(401, "Not signed in")
        val facilityId = r.query("facilityId").orEmpty()
        val times = r.query("timesForWeek")?.toIntOrNull() ?: 0
        val length = r.query("timeForWorkout")?.toIntOrNull() ?: 0
        val level = r.query("expertiseLevel").orEmpty()
        val intensity = r.query("workoutIntensity")
        val aspirations = r.query("aspirations")?.split(',')?.filter { it.isNotEmpty() }.orEmpty()
        val from = r.query("from")?.toIntOrNull() ?: 0
        val to = r.query("to")?.toIntOrNull() ?: Int.MAX_VALUE
        data(seed.programs.filter {
            it.facilityId == facilityId && (times == 0 || it.timesForWeek <= times) &&
                (length == 0 || it.timeForWorkout <= length) && (level.isEmpty() || it.level == level) &&
                (intensity == null || it.workoutIntensity == intensity) &&
                (aspirations.isEmpty() || it.aspirations.any { a -> a in aspirations })
        }.drop(from).take((to - from).coerceAtLeast(0)).map { program(it) })
    }
    route("GET", "/v2/training/programs/Workout") { r ->
        r.user ?: return@route error(401, "Not signed in")
        val w = workouts[r.query("id")] ?: return@route error(404, "No such workout")
        data(w)
    }
    route("GET", "/v2/training/programs/Exercises") { r ->
        r.user ?: return@route error(401, "Not signed in")
        data(seed.workouts.flatMap { (it["exercises"] as? List<*>).orEmpty() }.distinctBy { (it as Map<*, *>)["id"] })
    }
    fun addProgram(r: BackendServer.Request, copy: Boolean): BackendServer.Answer {
        val user = r.user ?: return error(401, "Not signed in")
        val template = seed.programs.firstOrNull { it.id == r.body.get("programId")?.asString }
            ?: state.userPrograms.firstOrNull { it.id == r.body.get("programId")?.asString && it.userId == user.userId }
                ?.let { own -> seed.programs.first { it.id == own.templateId } }
            ?: return error(404, "No such program")
        val existing = state.userPrograms.firstOrNull { it.userId == user.userId && it.templateId == template.id }
        val own = existing ?: UserProgram(UUID.randomUUID().toString(), user.userId, template.id, template.facilityId)
        // The program added (new or again) goes to the end of the list: it is the user's current one.
        state.userPrograms -= own; state.userPrograms += own
        return if (copy) data(mapOf("program" to program(template, own.id), "copied" to (existing == null))) else data(own.id)
    }
    route("POST", "/v2/training/user/AddProgram") { r -> addProgram(r, false) }
    route("POST", "/v2/training/user/CopyProgram") { r -> addProgram(r, true) }
    route("POST", "/v2/enduser/traininguser/HeartRateData") { r ->
        val user = r.user ?: return@route error(401, "Not signed in")
        val value = r.body.get("hrValue")?.takeIf { !it.isJsonNull }?.asInt
        if (value != null && (value < 20 || value > 250)) return@route error(400, "Heart rate out of range")
        state.heartRates += HeartRateValue(user.userId, r.body.str("meetingId"), r.body.str("type"), value)
        BackendServer.Answer(200, emptyMap<String, Any>())
    }
    // Heart-rate bands and other devices linked to the user (Device/User/{user}/…; the user is the signed-in one).
    fun devices(r: BackendServer.Request): MutableMap<String, String>? {
        val user = r.user ?: return null
        if (r.path("user") != user.email && r.path("user") != user.userId) return null
        return state.devices.getOrPut(user.userId) { ConcurrentHashMap() }
    }
    route("POST", "/Device/User/{user}/AssignUserDeviceByApp") { r ->
        val mine = devices(r) ?: return@route error(401, "Not signed in")
        val deviceId = r.query("deviceId")?.takeIf { it.isNotBlank() } ?: return@route error(400, "deviceId is needed")
        val type = r.query("deviceType") ?: return@route error(400, "deviceType is needed")
        val owner = state.devices.entries.firstOrNull { (userId, list) -> userId != r.user!!.userId && deviceId in list }
        if (owner != null) return@route error(409, "The device is linked to another user")
        mine.entries.removeIf { it.value == type }
        mine[deviceId] = type
        data(true)
    }
    route("POST", "/Device/User/{user}/AssignedDevices") { r ->
        val mine = devices(r) ?: return@route error(401, "Not signed in")
        data(mine.map { (id, type) -> mapOf("deviceId" to id, "deviceType" to type) })
    }
    route("POST", "/Device/User/{user}/RevokeUserDevice") { r ->
        val mine = devices(r) ?: return@route error(401, "Not signed in")
        val type = r.query("deviceType") ?: return@route error(400, "deviceType is needed")
        data(mine.entries.removeIf { it.value == type })
    }
}

private fun JsonObject.str(name: String): String? = get(name)?.takeIf { !it.isJsonNull }?.asString
