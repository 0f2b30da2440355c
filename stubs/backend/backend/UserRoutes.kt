/*
 * Registers the user routes on a BackendServer over a UserState built once per server from
 * user.json and kept in a synchronized weak map. Profiles, plan counts, biometrics, facility
 * actions, devices, feedback and pictures live in that state. Memberships and privacy consents go
 * to the facilities' state, and outdoor activities are read from and deleted in the shared
 * outdoorActivities store. Results merge the seeded activities with the player's saved trainings.
 * Days are keyed as yyyyMMdd in UTC, so a plan action's done count is kept per user, plan and UTC
 * day and stops at timesToDo. Outdoor activity details add the cumulative haversine distance along
 * the GPS track and five heart-rate zones based on the user's latest FCMax value, or 190 when none
 * is stored. Zone 1 starts at 50% of that value and each zone spans 10 points, while zone 5 has no
 * upper bound when samples are counted. A zone's seconds are the number of samples in it times the
 * sampling rate.
 */
package backend

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** The user repository's data: profile, plan, totals, biometrics, facility actions and membership. */
class UserSeed(
    val profiles: Map<String, MutableMap<String, Any?>>,
    val staff: List<String>,
    val actionPlans: List<UserActionPlanSeed>,
    val activities: List<UserLoggedActivity>,
    val biometrics: List<UserBiometricValue>,
    val facilityActions: Map<String, List<Map<String, String>>>,
    /** Facility actions the members had done before the run: "userId/facilityId" → ids. */
    val facilityActionsDone: Map<String, List<String>>,
    val participations: List<EventParticipation>,
    val languages: List<Map<String, String>>,
    val timeZones: List<Map<String, Any>>
)

class UserActionPlanSeed(val id: String, val name: String, val timesToDo: Int)
class UserLoggedActivity(val userId: String, val id: String, val name: String, val date: String, val minutes: Int, val calories: Int)
class UserBiometricValue(val userId: String, val type: String, val value: Double, val date: String)
class EventParticipation(
    val userId: String, val calendarEventId: String, val partitionDate: Int, val attended: Boolean, val minutes: Int,
    val calories: Int, val averageHeartRate: Int?, val ratingEnabled: Boolean?, val rating: MutableList<Int>
)

/** What the stand-in holds for the users, per server. */
class UserState(val seed: UserSeed) {
    val profiles = ConcurrentHashMap(seed.profiles.mapValues { ConcurrentHashMap(it.value.filterValues { v -> v != null }) })
    val activities = CopyOnWriteArrayList(seed.activities)
    val biometrics = CopyOnWriteArrayList(seed.biometrics)
    val participations = CopyOnWriteArrayList(seed.participations)
    /** Times done of each plan action: "userId/planId/yyyyMMdd" → count. */
    val plansDone = ConcurrentHashMap<String, Int>()
    /** Done facility actions: "userId/facilityId" → ids. */
    val facilityActionsDone = ConcurrentHashMap<String, MutableSet<String>>(
        seed.facilityActionsDone.mapValues { ConcurrentHashMap.newKeySet<String>().apply { addAll(it.value) } })
    val devices = CopyOnWriteArrayList<Map<String, String>>()
    val feedback = CopyOnWriteArrayList<Map<String, Any?>>()
    val pictures = ConcurrentHashMap<String, String>()
}

val BackendServer.userState: UserState
    get() = userStore.getOrPut(this) { UserState(seed("user.json", UserSeed::class.java)) }

private val userStore = java.util.Collections.synchronizedMap(java.util.WeakHashMap<BackendServer, UserState>())

private fun millis(iso: String) = Instant.parse(iso).toEpochMilli()
private fun day(ms: Long) = DateTimeFormatter.ofPattern("yyyyMMdd").format(Instant.ofEpochMilli(ms).atZone(ZoneOffset.UTC)).toInt()

fun BackendServer.userRoutes() {
    val state = userState
    val notSignedIn = error(401, "Not signed in")

    fun profile(user: BackendServer.User): Map<String, Any?> {
        val p = state.profiles.getOrPut(user.userId) { ConcurrentHashMap() }
        return mapOf(
            "userId" to user.userId, "email" to user.email, "name" to user.name,
            "firstName" to (p["firstName"] ?: user.name.substringBefore(' ')),
            "lastName" to (p["lastName"] ?: user.name.substringAfter(' ', "")), "displayName" to (p["displayName"] ?: user.name),
            "pictureUrl" to state.pictures[user.userId], "weight" to p["weight"], "height" to p["height"],
            "measurementSystem" to p["measurementSystem"], "deviceAddress" to p["deviceAddress"], "deviceName" to p["deviceName"],
            "properties" to user.properties
        )
    }
    fun details(user: BackendServer.User) = mapOf(
        "userId" to user.userId, "name" to user.name, "email" to user.email, "pictureUrl" to state.pictures[user.userId],
        "isStaff" to (user.userId in state.seed.staff)
    )
    // The user's results: the seeded activities and the trainings saved after a video or live event.
    fun activities(user: BackendServer.User) = state.activities.filter { it.userId == user.userId }.map {
        mapOf("id" to it.id, "partitionDate" to day(millis(it.date)), "name" to it.name, "date" to millis(it.date),
            "minutes" to it.minutes, "calories" to it.calories)
    } + player.trainingsOf(user.userId).map {
        mapOf("id" to it.id, "partitionDate" to day(it.date), "name" to it.name, "date" to it.date,
            "minutes" to (it.durationSec / 60).toInt(), "calories" to 0)
    }
    fun facilityActions(user: BackendServer.User, facilityId: String) =
        mapOf("facilityId" to facilityId, "actions" to state.facilityActionsDone["${user.userId}/$facilityId"].orEmpty().toList())
    // A member while the facility lists the user; the contract (number, end) from the facilities' state.
    fun membership(user: BackendServer.User, facilityId: String): Map<String, Any?> {
        val m = facilityState.memberships.firstOrNull { it.userId == user.userId && it.facilityId == facilityId }
            ?.takeIf { facilityId in user.facilities }
        return mapOf("facilityId" to facilityId, "isMember" to (facilityId in user.facilities), "membershipNumber" to m?.membershipId,
            "expirationDate" to m?.expirationDate?.let { LocalDate.parse(it).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli() })
    }

    // Retrofit (EndUserApi): the answer is the token object itself.
    route("GET", "/v2/enduser/account/GetSsoAuthToken") { r ->
        r.user ?: return@route BackendServer.Answer(401, listOf(mapOf("message" to "Not signed in")))
        BackendServer.Answer(200, mapOf("token" to UUID.randomUUID().toString()))
    }
    route("GET", "/v2/enduser/account/UsersCanBeMySelf") { r ->
        val user = r.user ?: return@route notSignedIn
        data(users.values.filter { it.email.equals(user.email, true) }.map { mapOf("userId" to it.userId, "name" to it.name, "email" to it.email) })
    }
    route("GET", "/v2/enduser/user/UserProfile") { r -> r.user?.let { data(profile(it)) } ?: notSignedIn }
    route("GET", "/v2/enduser/user/Profile") { r -> r.user?.let { data(profile(it) + ("properties" to it.properties)) } ?: notSignedIn }
    route("GET", "/v2/enduser/user/ExtendedProfile") { r ->
        val user = r.user ?: return@route notSignedIn
        data(mapOf("userId" to user.userId, "email" to user.email, "name" to user.name, "settings" to user.settings,
            "properties" to user.properties))
    }
    route("POST", "/v2/enduser/user/UpdateProfile") { r ->
        val user = r.user ?: return@route notSignedIn
        val p = state.profiles.getOrPut(user.userId) { ConcurrentHashMap() }
        val first = r.body.get("firstName")?.takeIf { !it.isJsonNull }?.asString?.trim()
        if (first.isNullOrEmpty()) return@route error(400, "A first name is needed")
        val last = r.body.get("lastName")?.takeIf { !it.isJsonNull }?.asString?.trim().orEmpty()
        p["firstName"] = first
        p["lastName"] = last
        r.body.get("displayName")?.takeIf { !it.isJsonNull }?.asString?.let { p["displayName"] = it }
        for (key in listOf("deviceAddress", "deviceName")) r.body.get(key)?.takeIf { !it.isJsonNull }?.asString?.let { p[key] = it }
        r.body.get("properties")?.takeIf { it.isJsonObject }?.asJsonObject?.entrySet()?.forEach { (k, v) -> user.properties[k] = v.takeIf { !it.isJsonNull }?.asString }
        user.name = "$first $last".trim()
        data(true)
    }
    route("POST", "/v2/enduser/user/UpdateDetails") { r ->
        val user = r.user ?: return@route notSignedIn
        val p = state.profiles.getOrPut(user.userId) { ConcurrentHashMap() }
        val weight = r.body.get("weight")?.takeIf { !it.isJsonNull }?.asDouble
        val height = r.body.get("height")?.takeIf { !it.isJsonNull }?.asDouble
        if (weight != null && weight !in 20.0..400.0) return@route error(400, "Weight out of range")
        if (height != null && height !in 50.0..260.0) return@route error(400, "Height out of range")
        weight?.let { p["weight"] = it }
        height?.let { p["height"] = it }
        r.body.get("measurementSystem")?.takeIf { !it.isJsonNull }?.asString?.let { p["measurementSystem"] = it }
        data(true)
    }
    route("POST", "/v2/enduser/user/UploadPicture") { r ->
        val user = r.user ?: return@route notSignedIn
        val content = r.body.get("content")?.asString
        if (content.isNullOrEmpty()) return@route error(400, "No picture")
        val url = "http://localhost:$port/pictures/${user.userId}/${UUID.randomUUID()}.jpg"
        state.pictures[user.userId] = url
        data(url)
    }
    route("GET", "/v2/enduser/user/Detail") { r ->
        r.user ?: return@route notSignedIn
        val other = users[r.query("userId")] ?: return@route error(404, "No such user")
        data(details(other))
    }
    route("GET", "/v2/enduser/facility/Users") { r ->
        r.user ?: return@route notSignedIn
        val facilityId = r.query("facilityId")
        // Each with the facility it is listed for (the asked one, else its first), where a coach's conversations start.
        data(users.values.filter { facilityId == null || facilityId in it.facilities }.sortedBy { it.name }
            .map { details(it) + ("facilityId" to (facilityId ?: it.facilities.firstOrNull())) })
    }
    route("GET", "/v2/enduser/user/Counter") { r ->
        val user = r.user ?: return@route notSignedIn
        val list = activities(user)
        data(mapOf("activities" to list.size, "minutes" to list.sumOf { it["minutes"] as Int },
            "calories" to list.sumOf { it["calories"] as Int }))
    }
    route("GET", "/v2/enduser/user/Actions") { r ->
        val user = r.user ?: return@route notSignedIn
        data(activities(user).map { mapOf("id" to it["id"], "type" to "Activity", "date" to it["date"]) })
    }
    route("GET", "/v2/training/user/Activities") { r ->
        val user = r.user ?: return@route notSignedIn
        val start = r.query("start")?.toLong() ?: 0L
        val end = r.query("end")?.toLong() ?: Long.MAX_VALUE
        data(activities(user).filter { (it["date"] as Long) in start..end })
    }
    route("GET", "/v2/training/user/Activity") { r ->
        val user = r.user ?: return@route notSignedIn
        data(activities(user).firstOrNull { it["id"] == r.query("id") } ?: return@route error(404, "No such activity"))
    }

    // The user's plan: every plan action is due each day; marking one done counts it for that day.
    fun plan(user: BackendServer.User, dayMs: Long) = state.actionPlans().map {
        mapOf("id" to it.id, "name" to it.name, "date" to dayMs, "timesToDo" to it.timesToDo,
            "timesDone" to (state.plansDone["${user.userId}/${it.id}/${day(dayMs)}"] ?: 0))
    }
    route("GET", "/v2/enduser/actionplan/List") { r ->
        val user = r.user ?: return@route notSignedIn
        data(plan(user, r.query("date")?.toLong() ?: System.currentTimeMillis()))
    }
    route("POST", "/v2/enduser/actionplan/MarkAsDone") { r ->
        val user = r.user ?: return@route notSignedIn
        val id = r.body.get("id")?.asString
        val action = state.actionPlans().firstOrNull { it.id == id } ?: return@route error(404, "No such plan action")
        val date = r.body.get("date")?.asLong ?: System.currentTimeMillis()
        val key = "${user.userId}/${action.id}/${day(date)}"
        if ((state.plansDone[key] ?: 0) >= action.timesToDo) return@route error(400, "Already done")
        state.plansDone.merge(key, 1, Int::plus)
        data(plan(user, date).first { it["id"] == id })
    }

    route("GET", "/v2/biometrics/user/Last") { r ->
        val user = r.user ?: return@route notSignedIn
        val type = r.query("type")
        data(state.biometrics.filter { it.userId == user.userId && it.type == type }.maxByOrNull { millis(it.date) }
            ?.let { listOf(mapOf("type" to it.type, "value" to it.value, "date" to millis(it.date))) } ?: emptyList<Any>())
    }

    route("GET", "/v2/enduser/facilityuser/Membership") { r ->
        val user = r.user ?: return@route notSignedIn
        val facilityId = r.query("facilityId") ?: return@route error(400, "No facility")
        facilities[facilityId] ?: return@route error(404, "No such facility")
        data(membership(user, facilityId))
    }
    // The consents (facility id → accepted) at the facilities of the user's chain; kept with the facilities' state.
    route("POST", "/v2/enduser/facilityuser/PrivacyPolicy") { r ->
        val user = r.user ?: return@route notSignedIn
        val settings = r.body.getAsJsonObject("settings")?.entrySet()?.associate { it.key to it.value.asBoolean }.orEmpty()
        if (settings.keys.any { it !in user.facilities }) return@route error(403, "Not a member of this facility")
        settings.forEach { (id, accepted) -> facilityState.consents[user.userId to id] = accepted }
        data(true)
    }
    route("GET", "/v2/enduser/facility/Actions") { r ->
        r.user ?: return@route notSignedIn
        val facilityId = r.query("facilityId") ?: return@route error(400, "No facility")
        data(state.seed.facilityActions[facilityId].orEmpty().map { it + ("facilityId" to facilityId) })
    }
    route("GET", "/v2/enduser/facilityuser/Actions") { r ->
        val user = r.user ?: return@route notSignedIn
        data(facilityActions(user, r.query("facilityId") ?: return@route error(400, "No facility")))
    }
    route("POST", "/v2/enduser/facilityuser/AddAction") { r ->
        val user = r.user ?: return@route notSignedIn
        val facilityId = r.body.get("facilityId")?.asString ?: return@route error(400, "No facility")
        val action = r.body.get("action")?.asString
        if (facilityId !in user.facilities) return@route error(403, "Not a member")
        if (state.seed.facilityActions[facilityId].orEmpty().none { it["id"] == action }) return@route error(404, "No such action")
        state.facilityActionsDone.getOrPut("${user.userId}/$facilityId") { ConcurrentHashMap.newKeySet() } += action!!
        data(facilityActions(user, facilityId))
    }

    route("GET", "/v2/calendar/user/EventParticipation") { r ->
        val user = r.user ?: return@route notSignedIn
        val date = r.query("partitionDate")?.toInt()
        val p = state.participations.firstOrNull {
            it.userId == user.userId && it.calendarEventId == r.query("calendarEventId") && it.partitionDate == date
        } ?: return@route error(404, "No participation")
        data(mapOf("calendarEventId" to p.calendarEventId, "partitionDate" to p.partitionDate, "attended" to p.attended,
            "minutes" to p.minutes, "calories" to p.calories, "averageHeartRate" to p.averageHeartRate,
            "ratingEnabled" to p.ratingEnabled, "rating" to mapOf("values" to p.rating)))
    }

    route("GET", "/v2/enduser/device/Check") { r ->
        val user = r.user ?: return@route notSignedIn
        data(state.devices.any { it["userId"] == user.userId && it["type"] == r.query("type") })
    }
    route("POST", "/v2/enduser/device/Link") { r ->
        val user = r.user ?: return@route notSignedIn
        val serial = r.body.get("serverString")?.asString
        if (serial.isNullOrBlank()) return@route error(400, "No device")
        val facilityId = r.body.get("facilityId")?.asString.orEmpty()
        if (facilityId !in user.facilities) return@route error(403, "Not a member")
        state.devices.removeIf { it["userId"] == user.userId && it["type"] == r.body.get("type")?.asString }
        state.devices += mapOf("userId" to user.userId, "serverString" to serial, "facilityId" to facilityId,
            "type" to r.body.get("type")?.asString.orEmpty())
        data(true)
    }
    route("POST", "/v2/enduser/feedback/Send") { r ->
        val user = r.user ?: return@route notSignedIn
        val text = r.body.get("feedback")?.asString.orEmpty()
        val ratings = r.body.getAsJsonArray("ratings")?.filter { !it.isJsonNull }?.map { it.asInt }.orEmpty()
        if (text.isBlank() && ratings.isEmpty()) return@route error(400, "Empty feedback")
        if (ratings.any { it !in 1..5 }) return@route error(400, "Ratings go from 1 to 5")
        state.feedback += mapOf("userId" to user.userId, "facilityId" to r.body.get("facilityId")?.asString, "feedback" to text,
            "topic" to r.body.get("topic")?.asString, "type" to r.body.get("type")?.asString, "ratings" to ratings)
        data(true)
    }
    route("GET", "/v2/enduser/Application/GetLanguages") { _ -> data(state.seed.languages) }
    route("GET", "/v2/enduser/Application/GetTimeZones") { _ -> data(state.seed.timeZones) }

    // A saved outdoor activity (the outdoor area's store) with distances along its track and heart-rate zones.
    route("GET", "/v2/training/user/OutdoorActivity") { r ->
        val user = r.user ?: return@route notSignedIn
        val a = outdoorActivities[r.query("id")]?.takeIf { it.userId == user.userId } ?: return@route error(404, "No such activity")
        var distance = 0.0
        var last: Pair<Double, Double>? = null
        val points = a.gpsPoints.map { p ->
            val lat = p.get("latitude")?.asDouble ?: 0.0
            val lon = p.get("longitude")?.asDouble ?: 0.0
            last?.let { distance += meters(it.first, it.second, lat, lon) }
            last = lat to lon
            mapOf("time" to (p.get("time")?.asDouble ?: 0.0), "lat" to lat, "lon" to lon,
                "a" to (p.get("altitude")?.asDouble ?: 0.0), "d" to distance)
        }
        val max = state.biometrics.filter { it.userId == user.userId && it.type == "FCMax" }.maxByOrNull { millis(it.date) }
            ?.value?.toInt() ?: 190
        val zones = if (a.heartRates.isEmpty()) emptyList() else (1..5).map { zone ->
            val min = max * (40 + zone * 10) / 100
            val top = if (zone == 5) Int.MAX_VALUE else max * (50 + zone * 10) / 100
            mapOf("zone" to zone, "minHr" to min, "maxHr" to minOf(top, max),
                "seconds" to a.heartRates.count { it in min until top } * a.samplingRate)
        }
        data(mapOf(
            "id" to a.id, "name" to a.title, "performedDate" to a.date, "distanceType" to a.type.distanceType,
            "activityDetail" to mapOf("items" to a.properties.map { (k, v) -> mapOf("key" to k, "value" to v.toString()) }),
            "gpsPoints" to points, "heartRates" to mapOf("samplingRate" to a.samplingRate, "values" to a.heartRates),
            "hrZones" to zones
        ))
    }
    route("DELETE", "/v2/training/user/OutdoorActivity") { r ->
        val user = r.user ?: return@route notSignedIn
        val a = outdoorActivities[r.query("id")]?.takeIf { it.userId == user.userId } ?: return@route error(404, "No such activity")
        outdoorActivities.remove(a.id)
        data(true)
    }
}

private fun UserState.actionPlans() = seed.actionPlans

/** Metres between two points on the earth (haversine). */
private fun meters(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
    val dLat = Math.toRadians(lat2 - lat1)
    val dLon = Math.toRadians(lon2 - lon1)
    val h = Math.sin(dLat / 2).let { it * it } +
        Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2).let { it * it }
    return 6_371_000.0 * 2 * Math.asin(Math.sqrt(h))
}
