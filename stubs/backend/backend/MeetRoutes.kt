package backend

import java.util.Collections
import java.util.UUID
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

/**
 * Live sessions (video meetings): the live classes of the day and the meetings of booked 1:1 services, who joined
 * each meeting, who is connected, who sends video, the heart rates sent to the trainer and the sessions saved as
 * activities. A live class's trainer is in its meeting with the camera on from the start. The meeting SDK
 * stand-in reaches a meeting through its signaling address (/meet/signaling/{meetingId}), authorised by the
 * attendee's join token.
 */
class MeetState(seed: Seed) {
    class Event(
        val id: String, val facilityId: String, val title: String, val hour: Int, val duration: Int, val staffId: String,
        val staffName: String, val meetingId: String, val isFree: Boolean, val capacity: Int, val liveActivityTypeId: String,
        /** Its class type (classes.json), as a timetable class has one. */
        val eventTypeId: String
    )

    class Seed(val events: List<Event>, val regions: Map<String, String>)

    class Meeting(val meetingId: String, val title: String, val staffId: String, val staffName: String, val capacity: Int) {
        @Volatile var ended = false
    }

    class Attendee(
        val attendeeId: String, val meetingId: String, val userId: String, val externalUserId: String, val name: String,
        val pictureUrl: String, val joinToken: String, val isTrainer: Boolean
    ) {
        @Volatile var connected = false
        @Volatile var video = false
        @Volatile var tileId = 0
        @Volatile var muted = false
    }

    class Saved(val id: String, val userId: String, val eventId: String, val physicalActivityId: String, val duration: Long, val heartRates: Int)

    class HeartRate(val meetingId: String, val userId: String, val value: Int)

    val events = seed.events.associateBy { it.id }
    val regions = seed.regions
    val meetings = java.util.concurrent.ConcurrentHashMap<String, Meeting>()
    val attendees = CopyOnWriteArrayList<Attendee>()
    /** "userId/eventId" of the live classes booked, and of those paid (set from test code only). */
    val booked: MutableSet<String> = Collections.synchronizedSet(HashSet())
    val paid: MutableSet<String> = Collections.synchronizedSet(HashSet())
    val saved = CopyOnWriteArrayList<Saved>()
    val heartRates = CopyOnWriteArrayList<HeartRate>()
    val hrTracking: MutableSet<String> = Collections.synchronizedSet(HashSet())
    val sharedLinks = CopyOnWriteArrayList<Pair<String, String>>()
    val logs = CopyOnWriteArrayList<Map<String, Any?>>()
    private val tiles = AtomicInteger(1)

    fun nextTile() = tiles.getAndIncrement()

    /** Connected attendees of [meetingId]. */
    fun present(meetingId: String) = attendees.filter { it.meetingId == meetingId && it.connected }

    /** Adds someone to the meeting as the service would on a join: a new attendee with its own join token. */
    fun addAttendee(meeting: Meeting, userId: String, externalUserId: String, name: String, pictureUrl: String, isTrainer: Boolean): Attendee =
        Attendee(UUID.randomUUID().toString(), meeting.meetingId, userId, externalUserId, name, pictureUrl, UUID.randomUUID().toString(), isTrainer)
            .also { attendees += it }

    /** The trainer (or any attendee) turns up in the meeting: connected, with the camera on or off. */
    fun connect(attendee: Attendee, video: Boolean) {
        attendee.connected = true
        attendee.video = video
        if (video && attendee.tileId == 0) attendee.tileId = nextTile()
    }

    fun leave(attendee: Attendee) {
        attendee.connected = false
        attendee.video = false
    }

    /** The host ends the meeting: everyone's session stops. */
    fun end(meetingId: String) { meetings[meetingId]?.ended = true }

    fun key(userId: String, eventId: String) = "$userId/$eventId"

    /** The places taken in the live class [eventId]. */
    fun bookedCount(eventId: String) = booked.count { it.endsWith("/$eventId") }

    /** Books [userId] a place in [event]: free ones always, the others once paid (null when not), while places are left (false when none). */
    fun book(userId: String, event: Event): Boolean? {
        val key = key(userId, event.id)
        if (!event.isFree && key !in paid) return null
        synchronized(booked) {
            if (key !in booked && bookedCount(event.id) >= event.capacity) return false
            booked += key
        }
        return true
    }
}

private val meetStates = Collections.synchronizedMap(WeakHashMap<BackendServer, MeetState>())

/** The live-session area's state of this server. */
val BackendServer.meet: MeetState get() = meetStates.getValue(this)

/** The details of a live class on [partitionDate] or of the user's booked live 1:1 service, as the rating after a live session reads them. */
fun BackendServer.meetEventDetail(eventId: String, userId: String, partitionDate: Int = ServicesState.day(System.currentTimeMillis())): Map<String, Any?>? {
    val item = meet.events[eventId]?.let { e ->
        val start = ServicesState.at(partitionDate, e.hour, 0)
        mapOf("id" to e.id, "facilityId" to e.facilityId, "eventType" to "Class", "eventTypeId" to e.eventTypeId,
            "paymentType" to classes.eventTypes[e.eventTypeId]?.paymentType, "name" to e.title, "staffId" to e.staffId,
            "staffName" to e.staffName, "startDate" to java.util.Date(start), "endDate" to java.util.Date(start + e.duration * 60_000L),
            "partitionDate" to ServicesState.day(start), "isLiveStreaming" to true, "meetingId" to e.meetingId,
            "maxParticipants" to e.capacity, "bookedParticipants" to meet.bookedCount(e.id),
            "userStatus" to if (meet.key(userId, e.id) in meet.booked) "Booked" else "NotParticipant")
    } ?: services.bookings.firstOrNull { it.id == eventId && it.userId == userId && it.isLive }?.let { b ->
        val service = services.service(b.facilityId, b.serviceId)
        mapOf("id" to b.id, "facilityId" to b.facilityId, "eventType" to "Service", "name" to service?.name, "staffId" to b.staffId,
            "staffName" to services.staff[b.staffId]?.name, "startDate" to java.util.Date(b.start),
            "endDate" to java.util.Date(b.start + (service?.duration ?: 60) * 60_000L), "partitionDate" to ServicesState.day(b.start),
            "isLiveStreaming" to true, "meetingId" to b.meetingId)
    } ?: return null
    return mapOf("itemDetails" to item, "participants" to emptyList<Any>())
}

fun BackendServer.meetRoutes() {
    val state = MeetState(seed("meet.json", MeetState.Seed::class.java))
    meetStates[this] = state
    val unauthorized = error(401, "Not signed in")

    fun today() = ServicesState.day(System.currentTimeMillis())

    // A live class's meeting opens with its trainer in it, camera on.
    fun classMeeting(event: MeetState.Event): MeetState.Meeting = state.meetings.getOrPut(event.meetingId) {
        MeetState.Meeting(event.meetingId, event.title, event.staffId, event.staffName, event.capacity).also { meeting ->
            state.connect(state.addAttendee(meeting, event.staffId, event.staffId, event.staffName, "", true), video = true)
        }
    }

    /** The meeting of a live class, or of a booked live 1:1 service ("meet-" + booking id), with who may join it. */
    fun meetingOf(meetingId: String, user: BackendServer.User): Pair<MeetState.Meeting, Boolean>? {
        state.events.values.firstOrNull { it.meetingId == meetingId }?.let { event ->
            val allowed = event.isFree || state.key(user.userId, event.id) in state.booked
            return classMeeting(event) to allowed
        }
        val booking = services.bookings.firstOrNull { it.meetingId == meetingId } ?: return null
        val meeting = state.meetings.getOrPut(meetingId) {
            val staffName = services.staff[booking.staffId]?.name.orEmpty()
            MeetState.Meeting(meetingId, services.service(booking.facilityId, booking.serviceId)?.name.orEmpty(), booking.staffId, staffName, 1).also {
                state.connect(state.addAttendee(it, booking.staffId, booking.staffId, staffName, "", true), video = true)
            }
        }
        return meeting to (booking.userId == user.userId)
    }

    fun classEventJson(event: MeetState.Event, user: BackendServer.User, partitionDate: Int): Map<String, Any?> {
        val start = ServicesState.at(partitionDate, event.hour, 0)
        val booked = state.key(user.userId, event.id) in state.booked
        return mapOf(
            "id" to event.id, "facilityId" to event.facilityId, "staffId" to event.staffId, "staffName" to event.staffName,
            "startDate" to java.util.Date(start), "endDate" to java.util.Date(start + event.duration * 60_000L),
            "partitionDate" to partitionDate, "title" to event.title, "room" to "Online", "imageUrl" to "",
            "isLiveStreaming" to true, "meetingId" to event.meetingId, "booked" to booked, "eventType" to "Class",
            "userStatus" to if (booked) "Participant" else "NotParticipant", "executionMode" to "Live",
            "bookingId" to if (booked) state.key(user.userId, event.id) else null, "liveActivityTypeId" to event.liveActivityTypeId,
            "isFree" to event.isFree, "classInfo" to event.title
        )
    }

    // A service's event carries the linked service's id as its id (the meeting looks the service up by it) and the booking's id.
    fun serviceEventJson(booking: ServicesState.Booking): Map<String, Any?> {
        val service = services.service(booking.facilityId, booking.serviceId)
        return mapOf(
            "id" to booking.serviceId, "facilityId" to booking.facilityId, "serviceId" to booking.serviceId, "staffId" to booking.staffId,
            "startDate" to java.util.Date(booking.start), "endDate" to java.util.Date(booking.start + (service?.duration ?: 60) * 60_000L),
            "partitionDate" to ServicesState.day(booking.start), "title" to service?.name.orEmpty(),
            "staffName" to services.staff[booking.staffId]?.name.orEmpty(), "room" to "Online", "imageUrl" to "",
            "isLiveStreaming" to booking.isLive, "meetingId" to booking.meetingId, "booked" to true, "eventType" to "Service",
            "userStatus" to "Participant", "executionMode" to "Live", "bookingId" to booking.id, "liveActivityTypeId" to "personal-training",
            "isFree" to false, "classInfo" to service?.name
        )
    }

    route("GET", "/v2/enduser/meet/Event") { r ->
        val user = r.user ?: return@route unauthorized
        val eventId = r.query("eventId").orEmpty()
        val partitionDate = r.query("partitionDate")?.toIntOrNull()?.takeIf { it > 0 } ?: today()
        state.events[eventId]?.let { return@route data(classEventJson(it, user, partitionDate)) }
        val booking = services.bookings.firstOrNull { it.id == eventId && it.userId == user.userId } ?: return@route error(404, "No such event")
        data(serviceEventJson(booking))
    }
    // Booking a live class: free ones always; the others only once paid (test code marks them paid).
    route("POST", "/v2/enduser/meet/BookEvent") { r ->
        val user = r.user ?: return@route unauthorized
        val event = state.events[r.body.get("eventId")?.asString] ?: return@route error(404, "No such event")
        when (state.book(user.userId, event)) {
            null -> error(402, "This session must be paid before you join it")
            false -> error(409, "No free seats")
            true -> data(true)
        }
    }
    route("POST", "/v2/enduser/meet/RevertUse") { r ->
        val user = r.user ?: return@route unauthorized
        data(state.booked.remove(state.key(user.userId, r.body.get("eventId")?.asString.orEmpty())))
    }
    route("GET", "/v2/enduser/meet/MediaRegion") { r ->
        r.user ?: return@route unauthorized
        data(mapOf("region" to (state.regions[r.query("facilityId")] ?: state.regions.values.firstOrNull())))
    }
    route("POST", "/v2/enduser/meet/Join") { r ->
        val user = r.user ?: return@route unauthorized
        val meetingId = r.body.get("meetingId")?.asString.orEmpty()
        val (meeting, allowed) = meetingOf(meetingId, user) ?: return@route error(404, "No such meeting")
        if (!allowed) return@route error(403, "You have not booked this session")
        if (meeting.ended) return@route error(410, "This session has ended")
        val nickname = r.body.get("nickname")?.asString.orEmpty()
        val attendee = synchronized(state.attendees) {
            state.attendees.firstOrNull { it.meetingId == meetingId && it.userId == user.userId } ?: run {
                val users = state.attendees.count { it.meetingId == meetingId && !it.isTrainer }
                if (users >= meeting.capacity) return@route error(409, "No free seats")
                val name = listOf(r.body.get("firstName")?.asString, r.body.get("lastName")?.asString).filterNot { it.isNullOrBlank() }.joinToString(" ")
                state.addAttendee(meeting, user.userId, nickname.ifBlank { user.userId }, name.ifBlank { user.name },
                    r.body.get("pictureUrl")?.asString.orEmpty(), false)
            }
        }
        val address = "http://" + (r.exchange.requestHeaders.getFirst("Host") ?: "localhost:$port")
        data(mapOf("joinInfo" to mapOf(
            "meeting" to mapOf(
                "meetingId" to meetingId, "title" to meeting.title, "externalMeetingId" to meetingId,
                "mediaRegion" to (r.body.get("region")?.asString ?: ""),
                "mediaPlacement" to mapOf(
                    "audioFallbackUrl" to "$address/meet/audio", "audioHostUrl" to "$address/meet/audio",
                    "signalingUrl" to "$address/meet/signaling/$meetingId", "turnControlUrl" to "$address/meet/turn"
                )
            ),
            "attendee" to mapOf("attendeeId" to attendee.attendeeId, "externalUserId" to attendee.externalUserId, "joinToken" to attendee.joinToken)
        )))
    }
    route("POST", "/v2/enduser/meet/Unjoin") { r ->
        val user = r.user ?: return@route unauthorized
        val meetingId = r.body.get("meetingId")?.asString.orEmpty()
        val mine = state.attendees.filter { it.meetingId == meetingId && it.userId == user.userId }
        mine.forEach { state.leave(it) }
        state.attendees.removeAll(mine.toSet())
        data(true)
    }
    route("GET", "/v2/enduser/meet/Status") { r ->
        r.user ?: return@route unauthorized
        val meeting = state.meetings[r.query("meetingId")] ?: return@route error(404, "No such meeting")
        val present = state.present(meeting.meetingId)
        val status = when {
            meeting.ended -> "Ended"
            present.any { it.isTrainer } -> "Started"
            else -> "Waiting"
        }
        data(mapOf("status" to status, "attendeeCount" to present.size))
    }
    route("GET", "/v2/enduser/meet/Attendees") { r ->
        r.user ?: return@route unauthorized
        val meeting = state.meetings[r.query("meetingId")] ?: return@route error(404, "No such meeting")
        data(mapOf("attendees" to state.present(meeting.meetingId).map {
            mapOf(
                "attendeeId" to it.attendeeId, "userId" to it.externalUserId, "externalId" to it.externalUserId, "name" to it.name,
                "nickname" to it.name, "pictureUrl" to it.pictureUrl, "isTrainer" to it.isTrainer
            )
        }))
    }
    route("POST", "/v2/enduser/meet/ShareLink") { r ->
        val user = r.user ?: return@route unauthorized
        val eventId = r.body.get("eventId")?.asString.orEmpty()
        if (eventId !in state.events && services.bookings.none { it.id == eventId }) return@route error(404, "No such event")
        state.sharedLinks += user.userId to eventId
        data(true)
    }
    route("POST", "/v2/enduser/meet/SaveActivity") { r ->
        val user = r.user ?: return@route unauthorized
        val eventId = r.body.get("eventId")?.asString.orEmpty()
        val event = state.events[eventId]
        // A service session is sent with its service's id and its day: the user's live booking of that service that day.
        val booking = services.bookings.firstOrNull { it.id == eventId } ?: services.bookings.firstOrNull {
            it.serviceId == eventId && it.userId == user.userId && it.isLive && ServicesState.day(it.start) == r.body.get("partitionDate")?.asInt
        }
        val meetingId = event?.meetingId ?: booking?.meetingId ?: return@route error(404, "No such event")
        if (state.attendees.none { it.meetingId == meetingId && it.userId == user.userId }) return@route error(403, "You did not join this session")
        val duration = r.body.get("duration")?.asLong ?: 0
        if (duration < 60) return@route error(400, "A session shorter than a minute is not saved")
        val saved = MeetState.Saved(
            UUID.randomUUID().toString(), user.userId, eventId, r.body.get("physicalActivityId")?.asString.orEmpty(), duration,
            r.body.getAsJsonArray("heartRates")?.size() ?: 0
        )
        state.saved += saved
        data(mapOf("id" to saved.id, "physicalActivityId" to saved.physicalActivityId, "duration" to saved.duration, "heartRatePoints" to saved.heartRates))
    }
    route("POST", "/v2/enduser/meet/StartHRTracking") { r ->
        val user = r.user ?: return@route unauthorized
        data(state.hrTracking.add(user.userId + "/" + r.body.get("meetingId")?.asString))
    }
    route("POST", "/v2/enduser/meet/StopHRTracking") { r ->
        val user = r.user ?: return@route unauthorized
        data(state.hrTracking.remove(user.userId + "/" + r.body.get("meetingId")?.asString))
    }
    route("POST", "/v2/enduser/meet/HRValue") { r ->
        val user = r.user ?: return@route unauthorized
        val meetingId = r.body.get("meetingId")?.asString.orEmpty()
        if (state.present(meetingId).none { it.userId == user.userId }) return@route error(403, "You are not in this session")
        state.heartRates += MeetState.HeartRate(meetingId, user.userId, r.body.get("hrValue").asInt)
        data(true)
    }
    route("POST", "/v2/enduser/applog/Log") { r ->
        r.user ?: return@route unauthorized
        state.logs += mapOf("message" to r.body.get("message")?.asString, "parameters" to r.body.get("parameters")?.toString())
        data(true)
    }

    // The meeting SDK stand-in's signaling: authorised by the attendee's join token, not the app's session.
    fun attendee(r: BackendServer.Request): MeetState.Attendee? =
        state.attendees.firstOrNull { it.meetingId == r.path("meetingId") && it.joinToken == r.query("joinToken") }

    route("GET", "/meet/signaling/{meetingId}") { r ->
        val me = attendee(r) ?: return@route error(403, "Not an attendee of this meeting")
        val meeting = state.meetings[me.meetingId] ?: return@route error(404, "No such meeting")
        if (meeting.ended) return@route data(mapOf("ended" to true))
        me.connected = true
        data(mapOf("attendees" to state.present(meeting.meetingId).map {
            mapOf("attendeeId" to it.attendeeId, "externalUserId" to it.externalUserId, "video" to it.video, "tileId" to it.tileId, "muted" to it.muted)
        }))
    }
    route("POST", "/meet/signaling/{meetingId}/leave") { r ->
        val me = attendee(r) ?: return@route error(403, "Not an attendee of this meeting")
        state.leave(me)
        data(true)
    }
    route("POST", "/meet/signaling/{meetingId}/video") { r ->
        val me = attendee(r) ?: return@route error(403, "Not an attendee of this meeting")
        val on = r.query("on") == "true"
        if (on) state.connect(me, video = true) else me.video = false
        data(mapOf("tileId" to me.tileId))
    }
    route("POST", "/meet/signaling/{meetingId}/mute") { r ->
        val me = attendee(r) ?: return@route error(403, "Not an attendee of this meeting")
        me.muted = r.query("on") == "true"
        data(true)
    }
}
