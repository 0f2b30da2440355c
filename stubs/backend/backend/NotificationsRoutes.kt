package backend

import java.util.concurrent.CopyOnWriteArrayList

/** The notifications' seed: each user's inbox. */
class NotificationsSeed(val notifications: List<InboxNotification>)
class InboxNotification(
    val userId: String, val id: String, val title: String, val message: String, val type: String, val createdOn: String,
    var read: Boolean, val payload: String?
)

/** What the stand-in holds for the inbox: the users' notifications (deleted ones are gone). */
class NotificationsState(seed: NotificationsSeed) {
    val notifications = CopyOnWriteArrayList(seed.notifications)
    /** Users who keep no inbox: their unread count is null. */
    val noInbox: MutableSet<String> = java.util.concurrent.ConcurrentHashMap.newKeySet()
}

val BackendServer.notificationsState: NotificationsState
    get() = notificationsStore.getOrPut(this) { NotificationsState(seed("notifications.json", NotificationsSeed::class.java)) }

private val notificationsStore = java.util.Collections.synchronizedMap(java.util.WeakHashMap<BackendServer, NotificationsState>())

/** The notifications inbox: list, unread count, delete, mark read. */
fun BackendServer.notificationsRoutes() {
    val state = notificationsState
    val notSignedIn = error(401, "Not signed in")

    fun ids(r: BackendServer.Request): List<String> = r.body.getAsJsonArray("ids")?.map { it.asString }.orEmpty()

    route("GET", "/v2/notifications/List") { r ->
        val user = r.user ?: return@route notSignedIn
        data(state.notifications.filter { it.userId == user.userId }.sortedByDescending { it.createdOn }.map {
            mapOf("id" to it.id, "title" to it.title, "message" to it.message, "type" to it.type, "createdOn" to it.createdOn,
                "read" to it.read, "payload" to it.payload)
        })
    }
    route("GET", "/v2/notifications/UnreadCount") { r ->
        val user = r.user ?: return@route notSignedIn
        val count = if (user.userId in state.noInbox) null else state.notifications.count { it.userId == user.userId && !it.read }
        data(mapOf("count" to count))
    }
    route("POST", "/v2/notifications/Delete") { r ->
        val user = r.user ?: return@route notSignedIn
        val ids = ids(r)
        val mine = state.notifications.filter { it.userId == user.userId && it.id in ids }
        // All or nothing: a list naming another user's (or an unknown) notification is refused.
        if (ids.isEmpty() || mine.size != ids.toSet().size) return@route data(mapOf("success" to false, "ids" to emptyList<String>()))
        state.notifications.removeAll(mine.toSet())
        data(mapOf("success" to true, "ids" to ids))
    }
    route("POST", "/v2/notifications/MarkRead") { r ->
        val user = r.user ?: return@route notSignedIn
        val ids = ids(r)
        val mine = state.notifications.filter { it.userId == user.userId && it.id in ids }
        if (ids.isEmpty() || mine.size != ids.toSet().size) return@route data(mapOf("success" to false, "ids" to emptyList<String>()))
        mine.forEach { it.read = true }
        data(mapOf("success" to true, "ids" to ids))
    }
}
