package com.solnotor.lorlalia.v2.data.notifications.local

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.solnotor.lorlalia.sdk.android.apis.model.notifications.Notification
import com.solnotor.lorlalia.v2.features.notifications.NotificationSourceType
import items.NotificationItem

/**
 * The inbox as the phone keeps it: the service's notifications with the user's local changes (read, deleted)
 * until the service confirms them, and the unread count.
 */
class NotificationsStorage(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("notifications", Context.MODE_PRIVATE)
    private val gson = Gson()
    private val listType = object : TypeToken<List<NotificationItem>>() {}.type

    private fun read(): List<NotificationItem>? = prefs.getString(KEY_ITEMS, null)?.let { gson.fromJson(it, listType) }

    private fun write(list: List<NotificationItem>?) {
        prefs.edit().apply { if (list == null) remove(KEY_ITEMS) else putString(KEY_ITEMS, gson.toJson(list)) }.commit()
    }

    @Synchronized
    private fun update(transform: (List<NotificationItem>) -> List<NotificationItem>) {
        write(transform(read().orEmpty()))
    }

    /** The inbox without the notifications the user deleted, newest first; null until it has been fetched. */
    fun getNotifications(): List<NotificationItem>? =
        read()?.filter { !it.pendingDelete }?.sortedByDescending { it.time }

    /** Keeps the service's list; local changes not yet confirmed stay on top of it. */
    @Synchronized
    fun setNotificationsSync(list: List<Notification>?) {
        val pending = read().orEmpty().filter { !it.synced }.associateBy { it.id }
        write(list.orEmpty().map { n ->
            val item = NotificationItem(
                n.id, n.title, n.message, n.type, n.createdOn?.time ?: 0L, n.read, n.payload, NotificationSourceType.Cloud
            )
            pending[n.id]?.let { local ->
                item.copy(read = item.read || local.read, pendingDelete = local.pendingDelete, pendingUpdate = local.pendingUpdate, synced = false)
            } ?: item
        })
    }

    fun setNotificationAsDeleted(notificationId: String, synced: Boolean) = update { list ->
        list.map { if (it.id == notificationId) it.copy(pendingDelete = true, synced = synced) else it }
    }

    fun setNotificationAsReadSync(notificationId: String) = update { list ->
        list.map { if (it.id == notificationId) it.copy(read = true, pendingUpdate = true, synced = false) else it }
    }

    fun setNotificationsAsSyncedSync(ids: List<String>) = update { list ->
        list.map { if (it.id in ids) it.copy(synced = true, pendingUpdate = false) else it }
    }

    fun deleteNotificationSync(ids: List<String>) = update { list -> list.filter { it.id !in ids } }

    fun getUnsyncedNotificationsSync(): List<NotificationItem> = read().orEmpty().filter { !it.synced }

    /** Forgets what the service sent; local changes not yet confirmed are kept. The next read fetches again. */
    @Synchronized
    fun deleteAllSyncedNotificationsSync() {
        val unsynced = read().orEmpty().filter { !it.synced }
        write(unsynced.takeIf { it.isNotEmpty() })
    }

    fun setNotificationCountSync(count: Int?) {
        prefs.edit().apply { if (count == null) remove(KEY_COUNT) else putInt(KEY_COUNT, count) }.apply()
    }

    fun getNotificationCount(): Int? = if (prefs.contains(KEY_COUNT)) prefs.getInt(KEY_COUNT, 0) else null

    companion object {
        private const val KEY_ITEMS = "items"
        private const val KEY_COUNT = "unread_count"
    }
}
