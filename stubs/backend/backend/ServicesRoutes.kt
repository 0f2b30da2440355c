/*
 * Keeps an in-memory 1:1 services area per server, built from a seed when servicesRoutes runs;
 * BackendServer.services reads it back from a weak map, so it must not be read before that call.
 * The two booking routes (service and calendar-event) both go through book(), which, while holding
 * the bookings lock, accepts a start only if it is one of the staff member's free hour slots on
 * that day. Where a purchase is needed, the route asks for a granting purchase before booking and
 * spends it only after the booking succeeds. Both unbook routes refuse once the service's
 * cancellation deadline has passed. Days are yyyyMMdd integers converted with the default
 * Calendar, so slot times depend on the server's time zone.
 */
package backend

import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.UUID
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** The 1:1 services area: facility profiles, services, staff, their free slots, and the users' bookings. */
class ServicesState(seed: Seed) {
    class Profile(
        val facilityId: String, val name: String, val isPermissionRequired: Boolean, val disableSkygym: Boolean,
        val bookingPhone: String?, val supportPhone: String?
    )

    class Service(
        val facilityId: String, val id: String, val name: String, val title: String, val label: String, val description: String,
        val duration: Int, val bookable: Boolean, val cancellationMinutesInAdvance: Int, val staffIds: List<String>
    )

    class Staff(
        val id: String, val name: String, val description: String, val aboutMe: String, val skills: List<String>,
        val expertises: List<String>, val images: List<String>, val hours: List<Int>
    )

    class Seed(val profiles: List<Profile>, val services: List<Service>, val staff: List<Staff>)

    /** A booked slot. */
    class Booking(
        val id: String, val userId: String, val facilityId: String, val serviceId: String, val staffId: String,
        val start: Long, val isLive: Boolean,
        /** How it was booked: "service" (service calls) or "calendar" (calendar-event calls). */
        val via: String
    ) {
        val meetingId: String? get() = if (isLive) "meet-$id" else null
    }

    val profiles = seed.profiles.associateBy { it.facilityId }
    val services = seed.services
    val staff = seed.staff.associateBy { it.id }
    val bookings = CopyOnWriteArrayList<Booking>()

    fun service(facilityId: String?, serviceId: String?) = services.firstOrNull { it.facilityId == facilityId && it.id == serviceId }

    /** The start times of [staffId]'s slots on the day yyyyMMdd that nobody has booked. */
    fun freeSlots(staffId: String, partitionDate: Int): List<Long> {
        val member = staff[staffId] ?: return emptyList()
        return member.hours.map { hour -> at(partitionDate, hour, 0) }
            .filter { start -> bookings.none { it.staffId == staffId && it.start == start } }
    }

    fun book(userId: String, facilityId: String, serviceId: String, staffId: String, start: Long, isLive: Boolean, via: String): Booking? {
        synchronized(bookings) {
            if (start !in freeSlots(staffId, day(start))) return null
            return Booking(UUID.randomUUID().toString(), userId, facilityId, serviceId, staffId, start, isLive, via).also { bookings += it }
        }
    }

    /** Whether the booking can still be cancelled: not after its service's cancellation deadline. */
    fun cancellable(booking: Booking): Boolean {
        val minutes = service(booking.facilityId, booking.serviceId)?.cancellationMinutesInAdvance ?: 0
        return System.currentTimeMillis() <= booking.start - minutes * 60_000L
    }

    companion object {
        fun at(partitionDate: Int, hour: Int, minute: Int): Long = Calendar.getInstance().apply {
            clear()
            set(partitionDate / 10000, partitionDate / 100 % 100 - 1, partitionDate % 100, hour, minute)
        }.timeInMillis

        fun day(time: Long): Int = Calendar.getInstance().apply { timeInMillis = time }.let {
            it[Calendar.YEAR] * 10000 + (it[Calendar.MONTH] + 1) * 100 + it[Calendar.DAY_OF_MONTH]
        }
    }
}

private val servicesStates = Collections.synchronizedMap(WeakHashMap<BackendServer, ServicesState>())

/** The services area's state of this server. */
val BackendServer.services: ServicesState get() = servicesStates.getValue(this)

fun BackendServer.servicesRoutes() {
    val state = ServicesState(seed("services.json", ServicesState.Seed::class.java))
    servicesStates[this] = state
    val unauthorized = error(401, "Not signed in")

    fun serviceJson(s: ServicesState.Service) = mapOf(
        "id" to s.id, "name" to s.name, "title" to s.title, "label" to s.label, "description" to s.description,
        "imageUrl" to "", "duration" to s.duration, "bookable" to s.bookable,
        "cancellationMinutesInAdvance" to s.cancellationMinutesInAdvance, "staffIds" to s.staffIds
    )

    fun staffJson(s: ServicesState.Staff, slots: List<Long> = emptyList()) = mapOf(
        "id" to s.id, "name" to s.name, "description" to s.description, "aboutMe" to s.aboutMe, "imageUrl" to "",
        "skills" to s.skills, "images" to s.images, "expertises" to s.expertises, "availableSlots" to slots
    )

    fun eventJson(b: ServicesState.Booking): Map<String, Any?> {
        val service = state.service(b.facilityId, b.serviceId)
        val minutes = service?.cancellationMinutesInAdvance ?: 0
        return mapOf(
            "id" to b.id, "facilityId" to b.facilityId, "serviceId" to b.serviceId, "staffId" to b.staffId,
            "startDate" to Date(b.start), "endDate" to Date(b.start + (service?.duration ?: 60) * 60_000L),
            "partitionDate" to ServicesState.day(b.start), "title" to service?.name.orEmpty(),
            "staffName" to state.staff[b.staffId]?.name.orEmpty(), "room" to "Studio 1", "imageUrl" to "",
            "facility" to mapOf("id" to b.facilityId, "name" to state.profiles[b.facilityId]?.name.orEmpty()),
            "isLiveStreaming" to false, "cancellationDeadline" to Date(b.start - minutes * 60_000L),
            "meetingId" to b.meetingId, "booked" to true
        )
    }

    /** Whether a booking needs a paid purchase covering its service: where the facility asks for permission, or a payment is named. */
    fun needsPurchase(facilityId: String, paymentId: String?) = paymentId != null || state.profiles[facilityId]?.isPermissionRequired == true

    route("GET", "/v2/enduser/services/Services") { r ->
        r.user ?: return@route unauthorized
        val ids = r.query("ids")?.split(',')?.filter { it.isNotBlank() }.orEmpty()
        data(state.services.filter { it.facilityId == r.query("facilityId") && (ids.isEmpty() || it.id in ids) }.map(::serviceJson))
    }
    route("GET", "/v2/enduser/services/Service") { r ->
        r.user ?: return@route unauthorized
        val service = state.service(r.query("facilityId"), r.query("serviceId")) ?: return@route error(404, "No such service")
        data(serviceJson(service))
    }
    route("GET", "/v2/enduser/services/Staff") { r ->
        r.user ?: return@route unauthorized
        val service = state.service(r.query("facilityId"), r.query("serviceId")) ?: return@route error(404, "No such service")
        data(service.staffIds.mapNotNull { state.staff[it] }.map { staffJson(it) })
    }
    route("GET", "/v2/enduser/services/Availabilities") { r ->
        r.user ?: return@route unauthorized
        val service = state.service(r.query("facilityId"), r.query("serviceId")) ?: return@route error(404, "No such service")
        val day = r.query("date")?.toIntOrNull() ?: return@route error(400, "No date")
        data(service.staffIds.mapNotNull { state.staff[it] }.map { staffJson(it, state.freeSlots(it.id, day)) }
            .filter { (it["availableSlots"] as List<*>).isNotEmpty() })
    }
    route("GET", "/v2/enduser/services/Availability") { r ->
        r.user ?: return@route unauthorized
        val service = state.service(r.query("facilityId"), r.query("serviceId")) ?: return@route error(404, "No such service")
        val staffId = r.query("staffId")?.takeIf { it in service.staffIds } ?: return@route error(404, "No such staff member")
        val day = r.query("date")?.toIntOrNull() ?: return@route error(400, "No date")
        data(staffJson(state.staff.getValue(staffId), state.freeSlots(staffId, day)))
    }
    route("GET", "/v2/enduser/services/Participants") { r ->
        r.user ?: return@route unauthorized
        val time = r.query("time")?.toLongOrNull() ?: return@route error(400, "No time")
        val booked = state.bookings.filter { it.serviceId == r.query("serviceId") && it.staffId == r.query("staffId") && it.start == time }
        data(mapOf("maxParticipants" to 1, "users" to booked.map { mapOf("displayName" to users[it.userId]?.name) }))
    }
    route("GET", "/v2/enduser/staff/Staff") { r ->
        r.user ?: return@route unauthorized
        val member = state.staff[r.query("staffId")] ?: return@route error(404, "No such staff member")
        data(staffJson(member))
    }
    // Service path: the day as yyyyMMdd plus hour and minute; always at the facility the app sends.
    route("POST", "/v2/enduser/services/Book") { r ->
        val user = r.user ?: return@route unauthorized
        val facilityId = r.body.get("facilityId")?.asString.orEmpty()
        val serviceId = r.body.get("serviceId")?.asString.orEmpty()
        val service = state.service(facilityId, serviceId) ?: return@route error(404, "No such service")
        val staffId = r.body.get("staffId")?.asString?.takeIf { it in service.staffIds } ?: return@route error(404, "No such staff member")
        val start = ServicesState.at(r.body.get("partitionDate").asInt, r.body.get("hour").asInt, r.body.get("minute").asInt)
        val paymentId = r.body.get("paymentId")?.takeIf { !it.isJsonNull }?.asString
        val purchase = if (!needsPurchase(facilityId, paymentId)) null
            else paymentsState.granting(user.userId, serviceId, paymentId = paymentId) ?: return@route error(403, "NO_PERMISSION")
        val booking = state.book(user.userId, facilityId, serviceId, staffId, start, r.body.get("isLive")?.asBoolean == true, "service")
            ?: return@route error(409, "This slot is no longer free")
        purchase?.let { paymentsState.spend(it, serviceId, booking.id, service.name) }
        data(mapOf("bookingId" to booking.id))
    }
    // Past the deadline the app shows the answer's message (a "TooLate" result would only read as a failed cancel).
    val tooLate = error(409, "The cancellation deadline has passed: this booking can no longer be cancelled.")
    route("POST", "/v2/enduser/services/Unbook") { r ->
        val user = r.user ?: return@route unauthorized
        val booking = state.bookings.firstOrNull { it.id == r.body.get("eventId")?.asString && it.userId == user.userId }
            ?: return@route data(mapOf("result" to "NotFound"))
        if (!state.cancellable(booking)) return@route tooLate
        state.bookings.remove(booking)
        data(mapOf("result" to "UnBooked"))
    }
    // Calendar-event path: the slot's start time; the booked event comes back.
    route("POST", "/v2/enduser/calendar/BookEvent") { r ->
        val user = r.user ?: return@route unauthorized
        val facilityId = r.body.get("facilityId")?.asString.orEmpty()
        val service = state.service(facilityId, r.body.get("serviceId")?.asString) ?: return@route error(404, "No such service")
        val staffId = r.body.get("staffId")?.asString?.takeIf { it in service.staffIds } ?: return@route error(404, "No such staff member")
        val purchase = if (!needsPurchase(facilityId, null)) null
            else paymentsState.granting(user.userId, service.id) ?: return@route error(403, "NO_PERMISSION")
        val booking = state.book(user.userId, facilityId, service.id, staffId, r.body.get("time").asLong, false, "calendar")
            ?: return@route error(409, "This slot is no longer free")
        purchase?.let { paymentsState.spend(it, service.id, booking.id, service.name) }
        data(eventJson(booking))
    }
    route("POST", "/v2/enduser/calendar/UnbookEvent") { r ->
        val user = r.user ?: return@route unauthorized
        val booking = state.bookings.firstOrNull {
            it.userId == user.userId && it.facilityId == r.body.get("facilityId")?.asString &&
                it.serviceId == r.body.get("serviceId")?.asString && it.staffId == r.body.get("staffId")?.asString &&
                it.start == r.body.get("time")?.asLong
        } ?: return@route data(mapOf("result" to "NotFound"))
        if (!state.cancellable(booking)) return@route tooLate
        state.bookings.remove(booking)
        data(mapOf("result" to "UnBooked"))
    }
    route("GET", "/v2/enduser/calendar/Event") { r ->
        val user = r.user ?: return@route unauthorized
        val booking = state.bookings.firstOrNull {
            it.id == r.query("eventId") && it.userId == user.userId && ServicesState.day(it.start) == r.query("partitionDate")?.toIntOrNull()
        } ?: return@route error(404, "No such event")
        data(eventJson(booking))
    }
    route("GET", "/v2/enduser/meet/Meeting") { r ->
        val user = r.user ?: return@route unauthorized
        val booking = state.bookings.firstOrNull { it.meetingId != null && it.meetingId == r.query("meetingId") && it.userId == user.userId }
            ?: return@route error(404, "No such meeting")
        data(mapOf("meetingId" to booking.meetingId, "title" to state.service(booking.facilityId, booking.serviceId)?.name))
    }
}
