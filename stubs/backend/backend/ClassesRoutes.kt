package backend

import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Group classes: class types, a daily schedule per facility, and per occurrence (one class on one day) its booked
 * seats, waiting list and check-ins. Late cancellations put the user in penalty; a user in penalty can't book or
 * check in. Pay-per-class types need a paid purchase that covers them (the payments area's state).
 */
class ClassesState(seed: Seed) {
    class EventType(
        val id: String, val name: String, val description: String, val durationMinutes: Int,
        val paymentType: String?, val privilegeId: String?, val smartFtp: Boolean
    )

    class Schedule(
        val id: String, val facilityId: String, val eventTypeId: String, val staffId: String, val room: String,
        val hour: Int, val minute: Int, val capacity: Int, val waitingList: Boolean,
        val cancellationMinutes: Int, val checkInMinutes: Int, val regulars: List<String>
    )

    class Task(val id: String, val title: String, val done: Boolean)

    class Seed(
        val eventTypes: List<EventType>, val schedules: List<Schedule>, val privileges: Map<String, List<String>>,
        val tasks: Map<String, List<Task>>, val penaltyDays: Int
    )

    /** One class on one day and who holds a place in it. */
    class Occurrence(val schedule: Schedule, val partitionDate: Int) {
        val id get() = "${schedule.id}-$partitionDate"
        val booked = CopyOnWriteArrayList(schedule.regulars)
        val waiting = CopyOnWriteArrayList<String>()
        val checkedIn = CopyOnWriteArrayList<String>()
        val start: Long get() = ServicesState.at(partitionDate, schedule.hour, schedule.minute)
    }

    class Vote(val userId: String, val eventId: String, val voteTrainer: Int, val voteClass: Int, val comment: String)

    val eventTypes = seed.eventTypes.associateBy { it.id }
    /** The timetable; test code may add a class (say, one that starts soon). */
    val schedules = CopyOnWriteArrayList(seed.schedules)
    val privileges = seed.privileges
    val tasks = seed.tasks
    private val penaltyDays = seed.penaltyDays
    private val occurrences = ConcurrentHashMap<String, Occurrence>()
    /** User id → end of the penalty (ms). */
    val penalties = ConcurrentHashMap<String, Long>()
    val votes = CopyOnWriteArrayList<Vote>()

    fun duration(s: Schedule) = eventTypes[s.eventTypeId]?.durationMinutes ?: 60

    /** The class [eventId] ("schedule-yyyyMMdd"), or null when there is no such class. */
    fun occurrence(eventId: String?): Occurrence? {
        val id = eventId ?: return null
        occurrences[id]?.let { return it }
        val schedule = schedules.firstOrNull { id.startsWith(it.id + "-") } ?: return null
        val day = id.removePrefix(schedule.id + "-").toIntOrNull() ?: return null
        return occurrences.getOrPut(id) { Occurrence(schedule, day) }
    }

    fun day(facilityId: String?, partitionDate: Int): List<Occurrence> =
        schedules.filter { facilityId == null || it.facilityId == facilityId }
            .mapNotNull { occurrence("${it.id}-$partitionDate") }.sortedBy { it.start }

    fun inPenalty(userId: String) = (penalties[userId] ?: 0L) > System.currentTimeMillis()

    fun penalize(userId: String) {
        penalties[userId] = System.currentTimeMillis() + penaltyDays * 86_400_000L
    }

    /** Whether [userId] is still inside the cancellation deadline of [o]. */
    fun cancellable(o: Occurrence) = System.currentTimeMillis() <= o.start - o.schedule.cancellationMinutes * 60_000L

    fun checkInOpen(o: Occurrence): Boolean {
        val now = System.currentTimeMillis()
        return now >= o.start - o.schedule.checkInMinutes * 60_000L && now < o.start + duration(o.schedule) * 60_000L
    }

    companion object {
        /** The day after yyyyMMdd. */
        fun nextDay(partitionDate: Int): Int = ServicesState.day(ServicesState.at(partitionDate, 12, 0) + 86_400_000L)
    }

    /** A waiting-list place moves up when a seat frees. */
    fun promote(o: Occurrence) {
        synchronized(o) {
            while (o.booked.size < o.schedule.capacity && o.waiting.isNotEmpty()) o.booked += o.waiting.removeAt(0)
        }
    }
}

private val classesStates = Collections.synchronizedMap(WeakHashMap<BackendServer, ClassesState>())

/** The classes area's state of this server. */
val BackendServer.classes: ClassesState get() = classesStates.getValue(this)

fun BackendServer.classesRoutes() {
    val state = ClassesState(seed("classes.json", ClassesState.Seed::class.java))
    classesStates[this] = state
    // The home screen's tiles beside the upcoming classes.
    homeRoutes()
    val unauthorized = error(401, "Not signed in")

    fun itemJson(o: ClassesState.Occurrence, userId: String?): Map<String, Any?> {
        val s = o.schedule
        val type = state.eventTypes[s.eventTypeId]
        val status = when (userId) {
            null -> "NotParticipant"
            in o.checkedIn -> "CheckedIn"
            in o.booked -> "Booked"
            in o.waiting -> "WaitingList"
            else -> "NotParticipant"
        }
        return mapOf(
            "id" to o.id, "partitionDate" to o.partitionDate, "facilityId" to s.facilityId, "calendarId" to s.facilityId,
            "eventType" to "Class", "eventTypeId" to s.eventTypeId, "name" to type?.name, "staffId" to s.staffId,
            "staffName" to runCatching { services.staff[s.staffId]?.name }.getOrNull(), "room" to s.room,
            "startDate" to Date(o.start), "endDate" to Date(o.start + state.duration(s) * 60_000L),
            "maxParticipants" to s.capacity, "bookedParticipants" to o.booked.size,
            "waitingListParticipants" to o.waiting.size, "waitingListEnabled" to s.waitingList,
            "userStatus" to status, "bookingUserStatus" to if (userId != null && state.inPenalty(userId)) "InPenalty" else "CanBook",
            "cancellationDeadline" to Date(o.start - s.cancellationMinutes * 60_000L), "checkInMinutesBefore" to s.checkInMinutes,
            "privilegeId" to type?.privilegeId, "paymentType" to type?.paymentType, "smartFtp" to (type?.smartFtp == true),
            "qrCode" to if (status == "Booked" || status == "CheckedIn") "pass:${o.id}:$userId" else null
        )
    }

    fun detailJson(o: ClassesState.Occurrence, userId: String?) = mapOf(
        "itemDetails" to itemJson(o, userId),
        "participants" to (o.booked.map { it to "Booked" } + o.waiting.map { it to "WaitingList" }).map { (id, st) ->
            mapOf("userId" to id, "displayName" to (users[id]?.name ?: id), "status" to if (id in o.checkedIn) "CheckedIn" else st)
        }
    )

    fun refused(type: String, message: String) = data(mapOf("status" to null, "error" to mapOf("type" to type, "message" to message)))

    route("GET", "/v2/enduser/class/Search") { r ->
        val user = r.user ?: return@route unauthorized
        val from = r.query("FromDate")?.toIntOrNull() ?: return@route error(400, "No FromDate")
        val to = r.query("ToDate")?.toIntOrNull() ?: from
        val days = generateSequence(from) { d ->
            ClassesState.nextDay(d).takeIf { it <= to }
        }.take(62).toList()
        val facilityId = r.query("FacilityId")
        // The facility's live classes (meet.json) take place every day, each with its meeting.
        val live = meet.events.values.filter { e -> r.query("EventTypeId").let { it == null || it == e.eventTypeId } && (facilityId == null || facilityId == e.facilityId) }
        data(days.flatMap { day ->
            (state.day(facilityId, day)
                .filter { o -> r.query("EventTypeId").let { it == null || it == o.schedule.eventTypeId } }
                .map { detailJson(it, user.userId) } + live.mapNotNull { meetEventDetail(it.id, user.userId, day) })
                .sortedBy { (it["itemDetails"] as Map<*, *>)["startDate"] as Date }
        })
    }
    route("GET", "/v2/enduser/class/EventDetail") { r ->
        val user = r.user ?: return@route unauthorized
        val o = state.occurrence(r.query("eventId"))
            ?: return@route meetEventDetail(r.query("eventId").orEmpty(), user.userId, r.query("partitionDate")?.toIntOrNull()?.takeIf { it > 0 }
                ?: ServicesState.day(System.currentTimeMillis()))?.let { data(it) } ?: error(404, "No such class")
        data(detailJson(o, user.userId))
    }
    route("GET", "/v2/enduser/class/EventType") { r ->
        r.user ?: return@route unauthorized
        data(state.eventTypes[r.query("eventTypeId")] ?: return@route error(404, "No such class type"))
    }
    route("POST", "/v2/enduser/class/Book") { r ->
        val user = r.user ?: return@route unauthorized
        val o = state.occurrence(r.body.get("eventId")?.asString) ?: return@route meet.events[r.body.get("eventId")?.asString]?.let { e ->
            // A live class (meet.json) takes its place as the session's own booking does.
            when (meet.book(user.userId, e)) {
                null -> refused("Solnotor.NoPermissionsForUserException", "This session must be paid")
                false -> data(mapOf("status" to "PlaceNotAvailable"))
                true -> data(mapOf("status" to "Booked"))
            }
        } ?: error(404, "No such class")
        val type = state.eventTypes[o.schedule.eventTypeId]
        if (System.currentTimeMillis() >= o.start + state.duration(o.schedule) * 60_000L) return@route refused("EventClosedException", "The class is over")
        if (user.userId in o.booked) return@route data(mapOf("status" to "Booked"))
        if (user.userId in o.waiting) return@route data(mapOf("status" to "UserAddedToWaitingList"))
        type?.privilegeId?.let { privilege ->
            if (privilege !in state.privileges[user.userId].orEmpty())
                return@route refused("Solnotor.NoPrivilegeForParticipationException", "Your membership does not include this class")
        }
        // A pay-per-class class needs a paid purchase covering it (the one the sent payment paid, when sent); booking spends it.
        val paymentId = listOf("paymentId", "userToken").firstNotNullOfOrNull { r.body.get(it)?.takeIf { v -> !v.isJsonNull }?.asString }
        val paid = if (type?.paymentType != "payPerClass") null
            else paymentsState.granting(user.userId, type.id, paymentId = paymentId)
                ?: return@route refused("Solnotor.NoPermissionsForUserException", "This class is paid per class")
        if (state.inPenalty(user.userId)) return@route refused("Solnotor.UserInPenaltyException", "You can't book while in penalty")
        synchronized(o) {
            if (o.booked.size < o.schedule.capacity) {
                o.booked += user.userId
                paid?.let { paymentsState.spend(it, type!!.id, o.id, type.name) }
                return@route data(mapOf("status" to "Booked"))
            }
            if (o.schedule.waitingList && r.body.get("secondTry")?.asBoolean == true) {
                o.waiting += user.userId
                return@route data(mapOf("status" to "UserAddedToWaitingList"))
            }
        }
        data(mapOf("status" to "PlaceNotAvailable"))
    }
    route("POST", "/v2/enduser/class/Unbook") { r ->
        val user = r.user ?: return@route unauthorized
        val o = state.occurrence(r.body.get("eventId")?.asString) ?: return@route data(mapOf("result" to
            if (meet.booked.remove(meet.key(user.userId, r.body.get("eventId")?.asString.orEmpty()))) "UnBooked" else "NotFound"))
        if (o.waiting.remove(user.userId)) return@route data(mapOf("result" to "UnBooked"))
        if (user.userId !in o.booked || user.userId in o.checkedIn) return@route data(mapOf("result" to "NotFound"))
        if (!state.cancellable(o)) {
            if (r.body.get("ignoreTooLate")?.asBoolean != true) return@route data(mapOf("result" to "TooLate"))
            state.penalize(user.userId)
        }
        o.booked.remove(user.userId)
        state.promote(o)
        data(mapOf("result" to "UnBooked"))
    }
    route("POST", "/v2/enduser/class/CheckIn") { r ->
        val user = r.user ?: return@route unauthorized
        val o = state.occurrence(r.body.get("eventId")?.asString) ?: return@route error(404, "No such class")
        if (!state.checkInOpen(o)) return@route refused("CheckInClosedException", "The check-in is not open")
        if (state.inPenalty(user.userId)) return@route refused("UserInPenaltyException", "You can't check in while in penalty")
        synchronized(o) {
            if (user.userId in o.waiting) {
                if (o.booked.size >= o.schedule.capacity) return@route data(mapOf("status" to "PlaceNotAvailable"))
                o.waiting.remove(user.userId)
                o.booked += user.userId
            }
            if (user.userId !in o.booked) return@route refused("NotBookedException", "You have no place in this class")
            if (user.userId !in o.checkedIn) o.checkedIn += user.userId
        }
        data(mapOf("status" to "CheckedIn"))
    }
    route("GET", "/v2/enduser/calendar/UserEvents") { r ->
        val user = r.user ?: return@route unauthorized
        val from = r.query("fromDate")?.toIntOrNull() ?: 0
        val classes = state.schedules.flatMap { s ->
            // Every class the user holds a place in from that day on.
            generateSequence(from) { ClassesState.nextDay(it) }.take(15).mapNotNull { state.occurrence("${s.id}-$it") }
                .filter { o -> user.userId in o.booked || user.userId in o.waiting }.toList()
        }.map { itemJson(it, user.userId) }
        val booked = runCatching { services.bookings.filter { it.userId == user.userId && ServicesState.day(it.start) >= from } }
            .getOrDefault(emptyList()).map { b ->
                val service = services.service(b.facilityId, b.serviceId)
                mapOf(
                    "id" to b.id, "partitionDate" to ServicesState.day(b.start), "facilityId" to b.facilityId, "eventType" to "Service",
                    "eventTypeId" to b.serviceId, "name" to service?.name, "staffId" to b.staffId, "staffName" to services.staff[b.staffId]?.name,
                    "startDate" to Date(b.start), "endDate" to Date(b.start + (service?.duration ?: 60) * 60_000L), "userStatus" to "Booked",
                    "cancellationDeadline" to Date(b.start - (service?.cancellationMinutesInAdvance ?: 0) * 60_000L), "meetingId" to b.meetingId
                )
            }
        // The live classes (meet.json) the user holds a place in, each at its next time not over (a place holds for any day).
        val live = meet.events.values.filter { meet.key(user.userId, it.id) in meet.booked }.mapNotNull { e ->
            generateSequence(from) { ClassesState.nextDay(it) }.take(15).mapNotNull { meetEventDetail(e.id, user.userId, it)?.get("itemDetails") as? Map<*, *> }
                .firstOrNull { (it["endDate"] as Date).time > System.currentTimeMillis() }
        }
        data(classes + booked + live)
    }
    route("GET", "/v2/enduser/calendar/Tasks") { r ->
        val user = r.user ?: return@route unauthorized
        data(state.tasks[user.userId].orEmpty())
    }
    route("POST", "/v2/enduser/class/Vote") { r ->
        val user = r.user ?: return@route unauthorized
        val o = state.occurrence(r.body.get("eventId")?.asString) ?: return@route error(404, "No such class")
        if (user.userId !in o.checkedIn) return@route error(403, "Only participants can rate a class")
        state.votes += ClassesState.Vote(
            user.userId, o.id, r.body.get("voteTrainer").asInt, r.body.get("voteClass").asInt, r.body.get("comment")?.asString.orEmpty()
        )
        data(true)
    }
}
