package backend

import java.time.Instant
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

/** The messenger's seed: the staff members users can talk to. */
class MessengerSeed(val staff: List<MessengerStaff>)
class MessengerStaff(val userId: String, val firstName: String, val lastName: String, val facilityId: String, val imageUrl: String?)

class ChatConversation(val id: String, val channel: String, val facilityId: String?, val chainId: String?, val memberIds: List<String>,
                       val createdOn: String)
class ChatMessage(val id: String, val conversationId: String, val senderId: String, val text: String?, val resources: List<String>,
                  val createdOn: String, val readBy: MutableSet<String>)
/** Something a signed-in user's real-time connection hears: a new message or a member typing. */
class ChatEvent(val seq: Long, val recipientId: String, val type: String, val message: ChatMessage?, val conversationId: String,
                val senderId: String, val isTyping: Boolean?)

/** The conversations, messages, uploads and real-time events the stand-in holds. */
class MessengerState(val seed: MessengerSeed, private val names: (String) -> Pair<String, String>?) {
    val conversations = ConcurrentHashMap<String, ChatConversation>()
    val messages = CopyOnWriteArrayList<ChatMessage>()
    /** Uploaded images: address path → the bytes received. */
    val uploads = ConcurrentHashMap<String, ByteArray>()
    val events = CopyOnWriteArrayList<ChatEvent>()
    private val seq = AtomicLong()

    fun staff(userId: String) = seed.staff.firstOrNull { it.userId == userId }

    fun member(userId: String): Map<String, Any?> {
        val staff = staff(userId)
        val name = names(userId)
        return mapOf(
            "userId" to userId, "firstName" to (staff?.firstName ?: name?.first), "lastName" to (staff?.lastName ?: name?.second),
            "imageUrl" to staff?.imageUrl, "isStaff" to (staff != null)
        )
    }

    fun json(c: ChatConversation, forUser: String): Map<String, Any?> {
        val list = messages.filter { it.conversationId == c.id }
        return mapOf(
            "id" to c.id, "channel" to c.channel, "facilityId" to c.facilityId, "chainId" to c.chainId,
            "members" to c.memberIds.map { member(it) }, "lastMessage" to list.lastOrNull(),
            "unreadCount" to list.count { it.senderId != forUser && forUser !in it.readBy }, "createdOn" to c.createdOn
        )
    }

    /** A message sent by [senderId]: kept, and told to every member (to the sender as sent, to the others as received). */
    fun send(senderId: String, conversationId: String, text: String?, resources: List<String>): ChatMessage {
        val c = conversations[conversationId] ?: throw IllegalArgumentException("No such conversation")
        require(senderId in c.memberIds) { "Not a member of this conversation" }
        resources.forEach { require(uploads.containsKey(Regex("^https?://[^/]+").replace(it, ""))) { "Image not uploaded: $it" } }
        val message = ChatMessage(UUID.randomUUID().toString(), conversationId, senderId, text, resources, Instant.now().truncatedTo(java.time.temporal.ChronoUnit.MILLIS).toString(),
            mutableSetOf(senderId))
        messages += message
        c.memberIds.forEach { events += ChatEvent(seq.incrementAndGet(), it, "message", message, conversationId, senderId, null) }
        return message
    }

    fun typing(senderId: String, conversationId: String, isTyping: Boolean) {
        val c = conversations[conversationId] ?: return
        c.memberIds.filter { it != senderId }
            .forEach { events += ChatEvent(seq.incrementAndGet(), it, "typing", null, conversationId, senderId, isTyping) }
    }
}

val BackendServer.messengerState: MessengerState
    get() = messengerStore.getOrPut(this) {
        MessengerState(seed("messenger.json", MessengerSeed::class.java)) { id ->
            users[id]?.name?.let { it.substringBefore(' ') to it.substringAfter(' ', "") }
        }
    }

private val messengerStore = java.util.Collections.synchronizedMap(java.util.WeakHashMap<BackendServer, MessengerState>())

/** The coach chat: conversations and messages (raw, as ConversationApi and MessageApi parse them), uploads, real-time events. */
fun BackendServer.messengerRoutes() {
    val state = messengerState
    val notSignedIn = error(401, "Not signed in")
    coachEventsRoutes()

    fun mine(r: BackendServer.Request, id: String?): ChatConversation? =
        state.conversations[id]?.takeIf { r.user != null && r.user.userId in it.memberIds }

    route("GET", "/v2/conversations/GetByUserId") { r ->
        val user = r.user ?: return@route notSignedIn
        if (r.query("userId") != user.userId) return@route error(403, "Not your conversations")
        val channel = r.query("Channel")
        val facilityId = r.query("FacilityId").orEmpty()
        val chainId = r.query("chainId").orEmpty()
        BackendServer.Answer(200, state.conversations.values.filter {
            user.userId in it.memberIds && it.channel == channel &&
                (facilityId.isEmpty() || it.facilityId == facilityId) && (chainId.isEmpty() || it.chainId == chainId)
        }.sortedBy { it.createdOn }.map { state.json(it, user.userId) })
    }
    route("POST", "/v2/conversations/CreateGroupConversation") { r ->
        val user = r.user ?: return@route notSignedIn
        val channel = r.body.get("channel")?.asString ?: return@route error(400, "No channel")
        val facilityId = r.body.get("facilityId")?.takeIf { !it.isJsonNull }?.asString
        val staffIds = r.body.getAsJsonArray("memberIds")?.map { it.asString }.orEmpty()
        if (staffIds.isEmpty()) return@route error(400, "No members")
        staffIds.forEach { id ->
            val staff = state.staff(id) ?: return@route error(400, "$id is not a coach")
            if (facilityId != null && staff.facilityId != facilityId) return@route error(400, "$id is not a coach of $facilityId")
        }
        val members = (listOf(user.userId) + staffIds).distinct()
        val conversation = state.conversations.values.firstOrNull {
            it.channel == channel && it.facilityId == facilityId && it.memberIds.toSet() == members.toSet()
        } ?: ChatConversation(UUID.randomUUID().toString(), channel, facilityId, null, members, Instant.now().truncatedTo(java.time.temporal.ChronoUnit.MILLIS).toString())
            .also { state.conversations[it.id] = it }
        BackendServer.Answer(200, listOf(state.json(conversation, user.userId)))
    }
    route("GET", "/v2/conversations/GetById") { r ->
        val user = r.user ?: return@route notSignedIn
        val c = mine(r, r.query("id")) ?: return@route error(404, "No such conversation")
        BackendServer.Answer(200, state.json(c, user.userId))
    }
    route("GET", "/v2/messages/GetMessages") { r ->
        val user = r.user ?: return@route notSignedIn
        val c = mine(r, r.query("conversationId")) ?: return@route error(404, "No such conversation")
        val after = r.query("afterOn")?.takeIf { it.isNotEmpty() }?.let { Instant.parse(it) }
        val before = r.query("beforeOn")?.takeIf { it.isNotEmpty() }?.let { Instant.parse(it) }
        // Newest first; from/to pick a window of that order.
        val list = state.messages.filter { it.conversationId == c.id }.filter {
            val on = Instant.parse(it.createdOn)
            (after == null || on.isAfter(after)) && (before == null || on.isBefore(before))
        }.sortedByDescending { Instant.parse(it.createdOn) }
        val from = (r.query("from")?.toIntOrNull() ?: 0).coerceIn(0, list.size)
        val to = (r.query("to")?.toIntOrNull() ?: list.size).coerceIn(from, list.size)
        val page = list.subList(from, to)
        page.forEach { it.readBy += user.userId }
        BackendServer.Answer(200, mapOf("total" to list.size, "messages" to page))
    }
    route("GET", "/v2/messages/GetUnreadMessageCount") { r ->
        val user = r.user ?: return@route notSignedIn
        val facilityId = r.query("facilityId").orEmpty()
        BackendServer.Answer(200, state.conversations.values.filter {
            user.userId in it.memberIds && it.channel == r.query("channel") && (facilityId.isEmpty() || it.facilityId == facilityId)
        }.map { c ->
            mapOf("conversationId" to c.id, "facilityId" to c.facilityId,
                "count" to state.messages.count { it.conversationId == c.id && user.userId !in it.readBy })
        }.filter { it["count"] != 0 })
    }
    route("GET", "/v2/messages/GetUploadResourcesUrl") { r ->
        r.user ?: return@route notSignedIn
        val c = mine(r, r.query("conversationId")) ?: return@route error(404, "No such conversation")
        val names = r.exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.startsWith("resources=") }
            .map { java.net.URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        BackendServer.Answer(200, names.map { "http://localhost:$port/v2/messages/uploads/${c.id}/${UUID.randomUUID()}-$it" })
    }
    route("PUT", "/v2/messages/uploads/{conversationId}/{name}") { r ->
        if (r.bytes.isEmpty()) return@route error(400, "Empty upload")
        state.uploads["/v2/messages/uploads/${r.path("conversationId")}/${r.path("name")}"] = r.bytes
        BackendServer.Answer(200, null)
    }
    // An uploaded image, at the address its message names.
    route("GET", "/v2/messages/uploads/{conversationId}/{name}") { r ->
        val image = state.uploads["/v2/messages/uploads/${r.path("conversationId")}/${r.path("name")}"] ?: return@route error(404, "No such image")
        BackendServer.Answer(200, image, "image/jpeg")
    }
    // The real-time connection: the app sends messages and typing, and asks for what happened after its last event.
    route("POST", "/v2/messages/Send") { r ->
        val user = r.user ?: return@route notSignedIn
        val c = mine(r, r.body.get("conversationId")?.asString) ?: return@route error(404, "No such conversation")
        val resources = r.body.getAsJsonArray("resources")?.map { it.asString }.orEmpty()
        try {
            data(state.send(user.userId, c.id, r.body.get("text")?.takeIf { !it.isJsonNull }?.asString, resources))
        } catch (e: IllegalArgumentException) {
            error(400, e.message ?: "Refused")
        }
    }
    route("POST", "/v2/messages/Typing") { r ->
        val user = r.user ?: return@route notSignedIn
        val c = mine(r, r.body.get("conversationId")?.asString) ?: return@route error(404, "No such conversation")
        state.typing(user.userId, c.id, r.body.get("isTyping")?.asBoolean ?: false)
        data(true)
    }
    route("POST", "/v2/messages/MarkRead") { r ->
        val user = r.user ?: return@route notSignedIn
        val c = mine(r, r.body.get("conversationId")?.asString) ?: return@route error(404, "No such conversation")
        state.messages.filter { it.conversationId == c.id }.forEach { it.readBy += user.userId }
        data(true)
    }
    route("GET", "/v2/messages/Events") { r ->
        val user = r.user ?: return@route notSignedIn
        val after = r.query("after")?.toLongOrNull() ?: 0
        data(state.events.filter { it.recipientId == user.userId && it.seq > after }.map {
            mapOf("seq" to it.seq, "type" to it.type, "conversationId" to it.conversationId, "senderId" to it.senderId,
                "isTyping" to it.isTyping, "message" to it.message)
        })
    }
}

/** The user's timeline as the coach screen shows it: the activities the user logged in the window asked for. */
fun BackendServer.coachEventsRoutes() {
    route("GET", "/v2/enduser/user/CoachEvents") { r ->
        val user = r.user ?: return@route error(401, "Not signed in")
        val day = 24 * 3600_000L
        val now = System.currentTimeMillis()
        val from = now - (r.query("pastDays")?.toLongOrNull() ?: 0) * day
        val to = now + (r.query("futureDays")?.toLongOrNull() ?: 0) * day
        data(userState.activities.filter { it.userId == user.userId && Instant.parse(it.date).toEpochMilli() in from..to }
            .sortedBy { it.date }.map { mapOf("id" to it.id, "name" to it.name, "date" to it.date, "type" to "Activity") })
    }
}
