/*
 * Serves the videos area's requests from memory. vodRoutes loads the seed into one VodState and
 * registers it in a weak map keyed by the server, so the vod extension property only works after
 * vodRoutes has run. It then installs GET, POST and DELETE handlers, and each one first requires a
 * signed-in user. Catalog lookups read the seed lists unchanged, while bookmarks and reminders
 * live in per-user concurrent maps held in memory. Event times are fixed once, in VodState's
 * constructor, and event searches by day compare yyyyMMdd numbers taken in the machine's zone from
 * that UTC text. The app's pages are counted from 1 with both ends included, so from 11 to 20
 * drops 10 items and takes 10, while the trainers route reads from as 0-based and excludes to.
 */
package backend

import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap

/**
 * The content (CMS) service of the videos area, under /cms: each facility's channel, its content boxes and their
 * aggregators, categories, trainers, videos, live events by day, and each user's bookmarks, completed videos and
 * event reminders. Videos and events are kept as the JSON maps of the seed; events get their times relative to the
 * server's start (seed `dayOffset` days after today, at the UTC hour `hour`, lasting `minutes`), so no event
 * crosses midnight whatever the time of the run.
 */
class VodState(seed: Seed) {
    class Seed(
        val channels: List<Map<String, Any?>>, val categories: List<Map<String, Any?>>,
        val trainers: List<Map<String, Any?>>, val vods: List<Map<String, Any?>>,
        val events: List<MutableMap<String, Any?>>, val contentBoxes: List<Map<String, Any?>>,
        val filters: Map<String, Any?>
    )

    val channels = seed.channels
    val categories = seed.categories
    val trainers = seed.trainers
    val vods = seed.vods.associateBy { it["id"] as String }
    val events: Map<String, MutableMap<String, Any?>> = seed.events.associateBy { it["id"] as String }
    val contentBoxes = seed.contentBoxes
    val filters = seed.filters

    /** Bookmarked video ids, by user id. */
    val bookmarks = ConcurrentHashMap<String, MutableSet<String>>()
    /** Completed videos (video id → date "yyyy-MM-dd"), by user id. */
    val completed = ConcurrentHashMap<String, MutableMap<String, String>>()
    /** Event reminders (event id → when set, UTC text), by user id. */
    val reminders = ConcurrentHashMap<String, MutableMap<String, String>>()

    init {
        val today = System.currentTimeMillis() / 86_400_000L * 86_400_000L
        events.values.forEach {
            val start = today + ((it["dayOffset"] as Double) * 24 + (it["hour"] as Double)).toLong() * 3_600_000L
            it["plannedStart"] = utc(Date(start))
            it["plannedEnd"] = utc(Date(start + (it["minutes"] as Double).toLong() * 60_000L))
        }
    }

    fun bookmarksOf(userId: String): MutableSet<String> = bookmarks.getOrPut(userId) { Collections.synchronizedSet(LinkedHashSet()) }
    fun remindersOf(userId: String): MutableMap<String, String> = reminders.getOrPut(userId) { ConcurrentHashMap() }

    companion object {
        fun utc(date: Date): String =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(date)

        fun parseUtc(text: String): Date =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(text)!!

        /** The day of [date] as yyyyMMdd in this machine's zone, as the app numbers days. */
        fun day(date: Date): Int = SimpleDateFormat("yyyyMMdd", Locale.US).format(date).toInt()
    }
}

private val vodStates = Collections.synchronizedMap(WeakHashMap<BackendServer, VodState>())

/** The videos area's state of this server. */
val BackendServer.vod: VodState get() = vodStates.getValue(this)

fun BackendServer.vodRoutes() {
    val state = VodState(seed("vod.json", VodState.Seed::class.java))
    vodStates[this] = state
    val unauthorized = error(401, "Not signed in")

    /** Items [from]..[to] counted from 1, both included, as the app asks for pages (0..10, then 11..20). */
    fun page(items: List<Map<String, Any?>>, from: Int, to: Int) = items.drop((from - 1).coerceAtLeast(0)).take((to - from.coerceAtLeast(1) + 1).coerceAtLeast(0))

    fun channelOf(r: BackendServer.Request) = r.query("channelId")?.let { id -> state.channels.firstOrNull { it["id"] == id } }

    fun eventFor(event: Map<String, Any?>, userId: String): Map<String, Any?> {
        val booked = state.remindersOf(userId)[event["id"]]
        return event + ("userBookingDetails" to booked?.let {
            mapOf("userId" to userId, "bookingId" to "${event["id"]}-$userId", "isBooked" to true, "date" to it,
                "physicalActivityId" to event["physicalActivityId"])
        })
    }

    route("GET", "/cms/channel") { r ->
        r.user ?: return@route unauthorized
        val facilityId = r.query("facilityId")
        state.channels.firstOrNull { it["facilityId"] == facilityId }?.let { data(it) }
            ?: error(404, "No channel for facility $facilityId")
    }
    route("GET", "/cms/contentboxes") { r ->
        r.user ?: return@route unauthorized
        channelOf(r) ?: return@route error(404, "No such channel")
        data(state.contentBoxes.filter { it["tag"] == r.query("tag") })
    }
    route("GET", "/cms/categories") { r ->
        r.user ?: return@route unauthorized
        channelOf(r) ?: return@route error(404, "No such channel")
        data(state.categories.filter { it["channelId"] == r.query("channelId") })
    }
    route("GET", "/cms/trainers") { r ->
        r.user ?: return@route unauthorized
        channelOf(r) ?: return@route error(404, "No such channel")
        val from = r.query("from")?.toIntOrNull() ?: 0
        val to = r.query("to")?.toIntOrNull() ?: state.trainers.size
        data(state.trainers.drop(from).take((to - from).coerceAtLeast(0)))
    }
    route("GET", "/cms/filters") { r ->
        r.user ?: return@route unauthorized
        channelOf(r) ?: return@route error(404, "No such channel")
        data(state.filters)
    }
    route("POST", "/cms/aggregators/contents") { r ->
        val user = r.user ?: return@route unauthorized
        channelOf(r) ?: return@route error(404, "No such channel")
        val id = r.query("id")
        val aggregator = state.contentBoxes.flatMap { (it["aggregators"] as? List<*>).orEmpty() }
            .map { it as Map<*, *> }.firstOrNull { it["id"] == id } ?: return@route error(404, "No such aggregator")
        val content = when (aggregator["type"]) {
            "Category" -> state.categories.filter { it["isMacro"] == true }.map { it + ("entityType" to "Category") }
            else -> ((aggregator["vodsId"] as? List<*>).orEmpty().mapNotNull { state.vods[it] } +
                (aggregator["eventsId"] as? List<*>).orEmpty().mapNotNull { state.events[it] }.map { eventFor(it, user.userId) })
        }
        data(mapOf("id" to id, "content" to page(content, r.body.get("from")?.asInt ?: 0, r.body.get("to")?.asInt ?: content.size)))
    }
    route("GET", "/cms/vod") { r ->
        r.user ?: return@route unauthorized
        state.vods[r.query("id")]?.let { data(it) } ?: error(404, "No such video")
    }
    route("POST", "/cms/vods/search") { r ->
        r.user ?: return@route unauthorized
        val channelId = r.query("channelId")
        val ids = r.body.getAsJsonArray("vodIds")?.map { it.asString }.orEmpty()
        val categories = r.body.getAsJsonArray("categoriesType")?.map { it.asString }.orEmpty() +
            r.body.getAsJsonArray("otherCategories")?.map { it.asString }.orEmpty()
        // The trainer filter names the trainer's staff id; videos carry the trainer's id.
        val trainerId = r.body.get("trainerId")?.asString.orEmpty()
        val language = r.body.get("language")?.asString.orEmpty()
        val found = state.vods.values.filter { vod ->
            vod["channelId"] == channelId &&
                (ids.isEmpty() || vod["id"] in ids) &&
                categories.all { it in (vod["categoriesId"] as? List<*>).orEmpty() } &&
                (trainerId.isEmpty() || state.trainers.any { it["trainerId"] == trainerId && it["id"] == vod["trainerId"] }) &&
                (language.isEmpty() || language in (vod["supportedLanguages"] as? List<*>).orEmpty())
        }
        data(page(found, r.body.get("from")?.asInt ?: 0, r.body.get("to")?.asInt?.takeIf { it > 0 } ?: found.size))
    }
    route("GET", "/cms/vods/bookmarks") { r ->
        val user = r.user ?: return@route unauthorized
        data(state.bookmarksOf(user.userId).map { mapOf("vodId" to it) })
    }
    route("POST", "/cms/vods/bookmarks") { r ->
        val user = r.user ?: return@route unauthorized
        val id = r.query("id") ?: return@route error(400, "No video")
        if (id !in state.vods) return@route error(404, "No such video")
        state.bookmarksOf(user.userId).add(id)
        data(mapOf("vodId" to id))
    }
    route("DELETE", "/cms/vods/bookmarks") { r ->
        val user = r.user ?: return@route unauthorized
        val id = r.query("id") ?: return@route error(400, "No video")
        val removed = state.bookmarksOf(user.userId).remove(id)
        if (!removed) error(404, "Not bookmarked") else data(mapOf("vodId" to id, "removed" to true))
    }
    route("GET", "/cms/vods/completed") { r ->
        val user = r.user ?: return@route unauthorized
        data(state.completed[user.userId].orEmpty().map { (id, date) -> mapOf("vodId" to id, "completedAt" to date, "userBehaviour" to "Completed") })
    }
    route("GET", "/cms/event") { r ->
        val user = r.user ?: return@route unauthorized
        state.events[r.query("id")]?.let { data(eventFor(it, user.userId)) } ?: error(404, "No such event")
    }
    route("POST", "/cms/events/search") { r ->
        val user = r.user ?: return@route unauthorized
        val from = r.body.get("fromPartitionDate")?.asInt ?: 0
        val to = r.body.get("toPartitionDate")?.asInt ?: Int.MAX_VALUE
        data(state.events.values.filter { it["channelId"] == r.query("channelId") }
            .filter { VodState.day(VodState.parseUtc(it["plannedStart"] as String)) >= from &&
                VodState.day(VodState.parseUtc(it["plannedEnd"] as String)) <= to }
            .sortedBy { it["plannedStart"] as String }
            .map { eventFor(it, user.userId) })
    }
    route("POST", "/cms/event/book") { r ->
        val user = r.user ?: return@route unauthorized
        val event = state.events[r.query("id")] ?: return@route error(404, "No such event")
        if (VodState.parseUtc(event["plannedEnd"] as String).before(Date())) return@route error(400, "The event is over")
        state.remindersOf(user.userId)[event["id"] as String] = VodState.utc(Date())
        data(eventFor(event, user.userId)["userBookingDetails"])
    }
    route("DELETE", "/cms/event/book") { r ->
        val user = r.user ?: return@route unauthorized
        val id = r.query("id") ?: return@route error(400, "No event")
        state.remindersOf(user.userId).remove(id) ?: return@route error(404, "No reminder for this event")
        data(mapOf("userId" to user.userId, "isBooked" to false))
    }
}
