package app.notification

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** The push notifications kept on the phone (newest last), with what the user read and deleted. */
class PushNotificationRepository(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("push_notifications", Context.MODE_PRIVATE)
    private val gson = Gson()
    private val type = object : TypeToken<List<PushNotificationLocalModel>>() {}.type

    private fun read(): List<PushNotificationLocalModel> =
        prefs.getString(KEY, null)?.let { gson.fromJson<List<PushNotificationLocalModel>>(it, type) }.orEmpty()

    private fun write(list: List<PushNotificationLocalModel>) {
        prefs.edit().putString(KEY, gson.toJson(list)).commit()
    }

    /** Keeps a push that arrived; one with the same id replaces the earlier copy. */
    fun add(notification: PushNotificationLocalModel) = synchronized(prefs) {
        write(read().filter { it.pushNotificationId != notification.pushNotificationId } + notification)
    }

    fun getAll(): List<PushNotificationLocalModel> = read()

    fun markRead(pushNotificationId: String, isRead: Boolean) = synchronized(prefs) {
        write(read().onEach { if (it.pushNotificationId == pushNotificationId) it.isRead = isRead })
    }

    fun markDeleted(pushNotificationId: String) = synchronized(prefs) {
        write(read().filter { it.pushNotificationId != pushNotificationId })
    }

    companion object {
        private const val KEY = "items"
    }
}
